/*
 * One voice effect: string and drawable resource IDs, a numeric id that the effects adapter also
 * returns as the row ID, and a selected flag the adapter reads to choose between play and stop.
 */
package com.tallevel.voicechanger;

public class EffectItem {
    protected final int nameResId;
    protected final int iconResId;
    protected final int id;
    // Selected while the effect is playing
    protected boolean selected = false;

    public EffectItem(int nameResId, int iconResId, int id){
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.id = id;
    }

    public int getNameResId(){
        return nameResId;
    }

    public int getIconResId(){
        return iconResId;
    }

    public int getId(){
        return id;
    }

    public boolean isSelected(){
        return selected;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }
}
