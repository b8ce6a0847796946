/*
 * Lists scan results, each with an image, a title and a close icon, on top of ZBaseAdapter.
 * fillData takes its title from the first content item of each result and reports clicks through
 * the clickCallback inherited from the base class.
 */
package com.lanlaria.ecotrac.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.lanlaria.ecotrac.databinding.ItemScanResultBinding
import com.lanlaria.ecotrac.entity.DISItem

/**
 * 扫描结果列表适配器
 */
class ScanResultAdapter(
    private val context: Context,
    private val datas: List<DISItem>
) : ZBaseAdapter<DISItem, ItemScanResultBinding>(context, datas) {

    override fun bindingView(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        return ItemScanResultBinding.inflate(from, parent, false)
    }

    override fun fillData(
        context: Context,
        binding: ItemScanResultBinding,
        data: DISItem,
        position: Int
    ) {
        Glide.with(context).load(data.img).into(binding.ivImage);
        // Each result must have at least one content item, or this index throws.
        val item = data.content.contentItems[0]
        val title = item.getTitle()
        val urltitle = if (!TextUtils.isEmpty(title) && title.contains("https://https://", true)) {
            title.replace("https://https://", "https://", true);
        } else {
            title;
        }
        binding.tvTitle.text = urltitle;

        // The position is captured when the row is bound. If no callback has been set, the click
        // does nothing.
        binding.root.setOnClickListener {
            clickCallback?.onItemClick(position)
        }
        // The close icon reports the same position through onDelete.
        binding.ivClose.setOnClickListener {
            clickCallback?.onDelete(position)
        }
    }
}
