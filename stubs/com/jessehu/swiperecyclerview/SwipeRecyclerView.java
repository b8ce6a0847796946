// Stand-in for the swipe list library com.jessehu.swiperecyclerview (not served): a RecyclerView whose
// rows open their menu when swiped to the left.
package com.jessehu.swiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jessehu.swiperecyclerview.adapter.BaseSwipeAdapter;

public class SwipeRecyclerView extends RecyclerView {
    private final GestureDetector swipes;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
                if (down == null || Math.abs(vx) <= Math.abs(vy)) return false;
                View row = findChildViewUnder(down.getX(), down.getY());
                if (row == null) return false;
                closeMenu();
                if (vx < 0) ((BaseSwipeAdapter<?>.BaseViewHolder) getChildViewHolder(row)).setMenuOpen(true);
                return true;
            }
        });
    }

    /** Every touch passes the swipe detector; a fling's closing touch reaches the rows as a cancel. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!swipes.onTouchEvent(e)) return super.dispatchTouchEvent(e);
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** Closes every open row menu. */
    public void closeMenu() {
        for (int i = 0; i < getChildCount(); i++) {
            ((BaseSwipeAdapter<?>.BaseViewHolder) getChildViewHolder(getChildAt(i))).setMenuOpen(false);
        }
    }
}
