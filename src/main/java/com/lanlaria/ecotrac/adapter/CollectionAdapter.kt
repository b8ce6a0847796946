/*
 * Shows saved goods in a swipeable list and opens each item's link in a web page screen. The swipe
 * library creates and binds each row through the content view-holder hooks below, and every row is
 * backed by one CollectionBean from the given list. A row click sends its work through
 * ThrottleTask and then either shows an invalid-link toast or navigates to WebViewActivity with
 * the item's url and name.
 */
package com.lanlaria.ecotrac.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calronix.zeus.base.ZBaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jessehu.swiperecyclerview.adapter.BaseSwipeAdapter
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ItemColletionBinding
import com.lanlaria.ecotrac.entity.CollectionBean
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.view.WebViewActivity

/**
 * 收藏列表适配器
 */
class CollectionAdapter(val context: Context, private val datas: List<CollectionBean>) : BaseSwipeAdapter<CollectionAdapter.CollectionViewHolder>(context) {
    /**
     * The row count follows the list passed in, so the adapter needs a notify call after that list
     * changes.
     */
    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CollectionViewHolder {
        // Passing false means the new row is not attached to the parent here; the RecyclerView
        // attaches it later.
        val binding = ItemColletionBinding.inflate(LayoutInflater.from(context), parent, false)
        return CollectionViewHolder(binding)
    }

    override fun onBindContentViewHolder(holder: CollectionViewHolder, position: Int) {
        val bean: CollectionBean? = datas[position]

        bean?.let {
            holder.viewBinding.goodsName.text = it.goodsName
            // Every row shows this same fixed price text; nothing from the bean sets it.
            holder.viewBinding.goodsPrice.text = "\u00A50.0"
            holder.viewBinding.code.text = it.code
            // Glide shows the default collection image while loading and again if the load fails,
            // and centerCrop fills the icon view.
            val options: com.bumptech.glide.request.RequestOptions = RequestOptions().centerCrop()
                .error(R.mipmap.ic_collection_default1)
                .placeholder(R.mipmap.ic_collection_default1)
            Glide.with(context).load(it.iconURL).apply(options)
                .into(holder.viewBinding.collctionIcon)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // The navigation work is passed as a Runnable to ThrottleTask.build with 500,
                    // and what build returns is run straight away.
                    com.lanlaria.ecotrac.utils.ThrottleTask.build(object : Runnable {
                        override fun run() {
                            // A null or empty url stops here with a toast, and no screen opens.
                            if (TextUtils.isEmpty(it.url)) {
                                (context as Activity).runOnUiThread { ToastUtils.showMessage(context.getResources().getString(R.string.invalid_link)) }
                                return
                            }

                            // The url and title keys are what the web screen gets in its bundle.
                            val bundle = Bundle()
                            bundle.putString("url", it.url)
                            bundle.putString("title", it.goodsName)
                            // Both this call and the toast cast context to Activity, so an adapter
                            // built with any other Context throws ClassCastException on click.
                            ZBaseActivity.navigation(context as Activity, WebViewActivity::class.java, bundle, false)
                        }
                    }, 500).run()
                }
            })
        }
    }

    /**
     * The holder keeps its binding so that bind calls can reach the row views directly.
     */
    inner class CollectionViewHolder(var viewBinding: ItemColletionBinding) :
        BaseSwipeAdapter<CollectionViewHolder>.BaseViewHolder(viewBinding.root)
}
