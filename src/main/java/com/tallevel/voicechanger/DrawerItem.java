/*
 * Data for one drawer row. The title, icon and divider flag are fixed; the subtitle and visibility
 * can change after creation and are read whenever the adapter binds the row.
 */
package com.tallevel.voicechanger;

public class DrawerItem {
    protected final int titleResId;
    protected final int iconResId;
    protected final boolean dividerAbove;
    /**
     * Null means no subtitle, and the adapter then hides the subtitle view.
     */
    protected Integer subtitleResId = null;
    protected boolean visible = true;

    public DrawerItem(int titleResId, int iconResId){
        // Without the flag, no divider is drawn above the row.
        this(titleResId, iconResId, false);
    }

    public DrawerItem(int titleResId, int iconResId, boolean dividerAbove){
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.dividerAbove = dividerAbove;
    }

    public int getTitleResId(){
        return titleResId;
    }

    public void setSubtitle(Integer subtitleResId){
        this.subtitleResId = subtitleResId;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }
}
