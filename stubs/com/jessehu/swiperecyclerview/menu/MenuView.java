// Stand-in for the swipe list library com.jessehu.swiperecyclerview (not served): the view of a
// MenuItem in a row's swipe menu.
package com.jessehu.swiperecyclerview.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MenuView extends TextView {
    public MenuView(Context context, MenuItem item) {
        super(context);
        setText(item.getTitle());
        setTextColor(item.getTextColor());
        setBackgroundColor(item.getBgColor());
        if (item.getTextSize() > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
        setGravity(Gravity.CENTER);
    }
}
