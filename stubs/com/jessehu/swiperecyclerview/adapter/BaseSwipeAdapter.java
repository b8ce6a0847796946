// Stand-in for the swipe list library com.jessehu.swiperecyclerview (not served): each row is the
// subclass's content beside a menu of MenuViews, hidden until the row is swiped open.
package com.jessehu.swiperecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jessehu.swiperecyclerview.impl.OnMenuItemClickListener;
import com.jessehu.swiperecyclerview.menu.MenuItem;
import com.jessehu.swiperecyclerview.menu.MenuView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter<VH extends BaseSwipeAdapter<VH>.BaseViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context context;
    private List<MenuItem> menus = new ArrayList<>();
    private OnMenuItemClickListener menuItemClickListener;

    public BaseSwipeAdapter(Context context) {
        this.context = context;
    }

    public abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(VH holder, int position);

    public void setMenus(List<MenuItem> menus) {
        this.menus = menus;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.menu.removeAllViews();
        holder.menu.setVisibility(View.GONE);
        for (int i = 0; i < menus.size(); i++) {
            MenuItem item = menus.get(i);
            MenuView view = new MenuView(context, item);
            int menuPosition = i;
            view.setOnClickListener(v -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onClick(v, holder.getBindingAdapterPosition(), menuPosition);
                }
            });
            holder.menu.addView(view, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onBindContentViewHolder(holder, position);
    }

    private static LinearLayout row(View content) {
        LinearLayout row = new LinearLayout(content.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout menu = new LinearLayout(content.getContext());
        row.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return row;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout menu;

        public BaseViewHolder(View content) {
            super(row(content));
            menu = (LinearLayout) ((ViewGroup) itemView).getChildAt(1);
        }

        /** Shows or hides this row's menu. */
        public void setMenuOpen(boolean open) {
            menu.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }
}
