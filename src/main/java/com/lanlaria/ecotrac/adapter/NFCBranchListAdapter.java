/*
 * Shows a list of groups of SortModel items with one row per group. Each row is itself a
 * RecyclerView laid out as a two-column vertical grid and filled by a SortAdapter. updateList
 * replaces the groups, and each bind builds a fresh grid for that row's group. A tap inside any
 * grid is turned into the tapped SortModel and passed to the single listener set on this adapter.
 */
package com.lanlaria.ecotrac.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlaria.ecotrac.entity.SortModel;

import java.util.ArrayList;
import java.util.List;

public class NFCBranchListAdapter extends RecyclerView.Adapter<NFCBranchListAdapter.RViewHolder> {


    /**
     * Owned by this adapter: updateList copies the given groups into it rather than keeping the
     * caller's list.
     */
    private final List<List<SortModel>> mData;

    public void updateList(List<List<SortModel>> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public NFCBranchListAdapter() {
        mData = new ArrayList<>();
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row view is a nested RecyclerView created in code with no inflated layout, and its
        // height wraps its grid.
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new RViewHolder(recyclerView);
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        // Every bind installs a new layout manager and a new SortAdapter, so a recycled row keeps
        // nothing from the group it showed before.
        List<SortModel> itemList = mData.get(position);
        setItemData(holder.recyclerView,itemList);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }


    static class RViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        public RViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, SortModel data);
    }



    private void setItemData(RecyclerView recyclerView, final List<SortModel> data){
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(),2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(gridLayoutManager);

        SortAdapter sortAdapter = new SortAdapter(recyclerView.getContext(),data);
        recyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The field is read at tap time, so a listener set after binding still gets taps,
                // and with none set the tap is dropped.
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(view,data.get(position));
                }
            }
        });

    }


}
