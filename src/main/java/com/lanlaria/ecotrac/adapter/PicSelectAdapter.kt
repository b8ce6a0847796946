/*
 * Shows the images picked for feedback, one URL or path string per row, using the shared
 * ZBaseAdapter flow. ZBaseAdapter inflates each row through bindingView and later passes the
 * binding and string to fillData.
 */
package com.lanlaria.ecotrac.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanlaria.ecotrac.databinding.ItemSelectPicBinding

/***
 * 反馈中图片选择适配器
 */
class PicSelectAdapter(
    private val context: Context,
    private val datas: List<String>
) : ZBaseAdapter<String, ItemSelectPicBinding>(context, datas) {

    override fun bindingView(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding {
        // The row's root view is not attached to the parent here.
        return ItemSelectPicBinding.inflate(from, parent, false)
    }

    override fun fillData(
        context: Context,
        binding: ItemSelectPicBinding,
        data: String,
        position: Int
    ) {
        // centerCrop scales the picture to fill the pic view and cuts off any overflow.
        val options: com.bumptech.glide.request.RequestOptions = RequestOptions()
        options.centerCrop()
        Glide.with(context).load(data).apply(options).into(binding.pic)
    }
}
