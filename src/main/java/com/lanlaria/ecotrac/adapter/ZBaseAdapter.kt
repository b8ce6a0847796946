/*
 * Base RecyclerView adapter that holds a list and leaves row inflation and data filling to
 * subclasses. onCreateViewHolder asks the subclass for a ViewBinding through bindingView and wraps
 * it in a BaseViewHolder. onBindViewHolder then casts that binding to V and hands it, with the
 * item at that position, to fillData. Subclasses report taps through clickCallback, which the
 * owner sets.
 */
package com.lanlaria.ecotrac.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open abstract class ZBaseAdapter<T, V : ViewBinding>(
    private val context: Context,
    private val datas: List<T>?
) : RecyclerView.Adapter<ZBaseAdapter.BaseViewHolder>() {
    /**
     * This stays null until the owner sets it, so subclasses call it with ?. and clicks are
     * dropped until then.
     */
    var clickCallback: ClickCallback? = null

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast to V is unchecked, so bindingView must return a binding of type V, or fillData
        // fails when it uses it.
        fillData(context, holder.binding as V, datas!![position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(context)
        val bindingView = bindingView(viewType, inflater, parent)
        return BaseViewHolder(bindingView)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the !! in binding is never reached for a null list.
        return if (datas != null) datas.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * Returns null when there is no list, and throws when the position is outside a list that
     * exists.
     */
    fun getItem(position: Int): T? {
        return datas?.get(position)
    }

    /**
     * 绑定Item布局视图
     *
     * @param viewType view类型
     * @param from     inflater
     * @param parent   container
     */
    abstract fun bindingView(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): ViewBinding

    /**
     * 填充数据
     *
     * @param binding  binding
     * @param data     data
     * @param position Item索引
     */
    abstract fun fillData(context: Context, binding: V, data: T, position: Int)

    /**
     * ViewHolder
     */
    class BaseViewHolder(var binding: ViewBinding) : RecyclerView.ViewHolder(
        binding.root
    )

    /**
     * Both events carry the adapter position that was captured when the row was bound.
     */
    interface ClickCallback {
        fun onItemClick(position: Int)
        fun onDelete(position: Int)
    }

    /**
     * Every method here does nothing, so a subclass can override only the event it needs.
     */
    open class ClickCallbackImpl : ClickCallback {
        override fun onItemClick(position: Int) {}
        override fun onDelete(position: Int) {}
    }
}
