/*
 * Binds a flat list of SortModel items to item_nfc_branch rows, each showing a logo chosen by the
 * item's icon code, the branch name and a letter tag. The tag heads each group of items that share
 * a first letter. getSectionForPosition gives an item's first character, and getPositionForSection
 * finds the first index whose uppercased first character matches it. A row shows its tag only when
 * it is that first index, apart from the special cases for rows 0 and 1. Taps are reported by
 * position to one listener, which must be set before rows bind.
 */
package com.lanlaria.ecotrac.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.entity.SortModel;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {
    /**
     * Held by reference: updateList swaps in the caller's list without copying it.
     */
    private List<SortModel> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public SortAdapter(Context context, List<SortModel> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_nfc_branch, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.nfcBranchLogo = view.findViewById(R.id.nfcBranchLogo);
        holder.nfcName = view.findViewById(R.id.nfcName);
        holder.tag = view.findViewById(R.id.tag);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        int section = getSectionForPosition(position);
        // With letters "A","A","B", rows 0 and 2 are the first of their sections and show "A" and
        // "B", while row 1 falls through to the branch below.
        if (position == getPositionForSection(section)) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(mData.get(position).letters);
        } else {
            // Past the first two rows, an item that does not start its section hides its tag
            // entirely.
            if (position >= 2) {
                holder.tag.setVisibility(View.GONE);
            } else {
                if (position > 0) {
                    // In a two-column grid, row 1 shares the top line with row 0. If both have the
                    // same section, INVISIBLE keeps the tag's space so the two cells line up, and
                    // otherwise GONE removes it.
                    int nextSection = getSectionForPosition(position - 1);
                    holder.tag.setVisibility(section == nextSection ? View.INVISIBLE : View.GONE);
                } else {
                    // Row 0 always shows its tag, even when getPositionForSection did not match
                    // it.
                    holder.tag.setVisibility(View.VISIBLE);
                    holder.tag.setText(mData.get(position).letters);
                }
            }
        }
        // The handler is attached only if a listener exists at bind time, and it reports the
        // position captured at that bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.mipmap.ic_launcher);
        options.error(R.mipmap.ic_launcher);

        // Only the icon codes listed below load a logo. Any other code shows the launcher icon, so a
        // recycled row drops the previous item's logo.
        if (TextUtils.equals("1",mData.get(position).branchIcon)){
            Glide.with(mContext).load(R.mipmap.ic_nfc_branch_1).apply(options).into(holder.nfcBranchLogo);
        }else if (TextUtils.equals("2",mData.get(position).branchIcon)){
            Glide.with(mContext).load(R.mipmap.ic_nfc_branch_2).apply(options).into(holder.nfcBranchLogo);
        }else if (TextUtils.equals("3",mData.get(position).branchIcon)){
            Glide.with(mContext).load(R.mipmap.ic_nfc_branch_3).apply(options).into(holder.nfcBranchLogo);
        }else if (TextUtils.equals("4",mData.get(position).branchIcon)){
            Glide.with(mContext).load(R.mipmap.ic_nfc_branch_4).apply(options).into(holder.nfcBranchLogo);
        }else if (TextUtils.equals("6",mData.get(position).branchIcon)){
            Glide.with(mContext).load(R.mipmap.ic_nfc_branch_6).apply(options).into(holder.nfcBranchLogo);
        }else {
            Glide.with(mContext).load(R.mipmap.ic_launcher).apply(options).into(holder.nfcBranchLogo);
        }

        holder.nfcName.setText(mData.get(position).branchName);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView nfcBranchLogo;
        TextView nfcName;
        TextView tag;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, final int pos);
    }

    public void updateList(List<SortModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    //返回该位置分类首字母的char ascii值
    public int getSectionForPosition(int position) {
        // Returns the raw first character, not uppercased, and letters must be non-empty or charAt
        // throws.
        return mData.get(position).letters.charAt(0);
    }

    //根据分类的首字符的char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Scans linearly from the start, so the lowest matching index wins, and -1 means no item
        // matches.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).letters;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
