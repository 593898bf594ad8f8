/*
 * Receives a clicked popup menu item and the object its menu opened for.
 */
package contextmenu.util;

import android.view.MenuItem;

public interface OnContextItemClickListener {
    void onContextItemClicked(MenuItem item, Object selectedObject);
}
