// Stand-in for the swipe list library com.jessehu.swiperecyclerview (not served).
package com.jessehu.swiperecyclerview.impl;

import android.view.View;

public interface OnMenuItemClickListener {
    /** view: the tapped MenuView; position: the row; menuPosition: the item's index in the menus. */
    void onClick(View view, int position, int menuPosition);
}
