/*
 * Shows a popup menu built from one menu resource. It passes the clicked item, together with the
 * object given when the menu opened, to a single listener.
 */
package contextmenu.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

public class ContextMenuHelper {
    private final Activity activity;
    private final int menuResId;
    private OnContextItemClickListener listener;

    public ContextMenuHelper(Activity activity, int menuResId) {
        this.activity = activity;
        this.menuResId = menuResId;
    }

    public void setOnContextItemClickListener(OnContextItemClickListener listener) {
        this.listener = listener;
    }

    // Shows the menu at the anchor; the clicked item goes to the listener with selectedObject.
    public void showMenu(View anchor, final Object selectedObject) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.inflate(menuResId);
        // setOnContextItemClickListener must be called before any item is clicked; returning true
        // marks the click as handled.
        popup.setOnMenuItemClickListener(item -> {
            listener.onContextItemClicked(item, selectedObject);
            return true;
        });
        popup.show();
    }
}
