/*
 * Lists addresses in a swipeable list and shows name, phone, full address, tag and a default badge
 * in each row. The swipe library calls the content view-holder hooks, and a null list is treated
 * as empty.
 */
package com.lanlaria.ecotrac.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jessehu.swiperecyclerview.adapter.BaseSwipeAdapter
import com.lanlaria.ecotrac.databinding.ItemAddressBinding
import com.lanlaria.ecotrac.entity.Address

/***
 * 地址列表适配器（编辑 删除）
 */
class SwipeAddressAdapter(private val context: Context, private val datas: List<Address>?) :
    BaseSwipeAdapter<SwipeAddressAdapter.AddressViewHolder>(context) {
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AddressViewHolder {
        val inflate = ItemAddressBinding.inflate(LayoutInflater.from(context), parent, false)
        return AddressViewHolder(inflate)
    }

    override fun onBindContentViewHolder(holder: AddressViewHolder, position: Int) {
        // The !! only runs when getItemCount is above zero, and that needs a non-null list.
        val user: Address? = datas!![position]
        user?.run {

            // This destructuring is by position, so if the component order of Address changes, the
            // wrong values land in these names without any error.
            val (_, _, phone, name, provinceName, cityName, areaName, countryName, detailed, tags, isDefault) = this
            holder.viewBinding.tvName.text = name
            holder.viewBinding.tvPhone.text = phone
            holder.viewBinding.tvAddress.text =
                "$countryName $provinceName $cityName $areaName $detailed"
            // A null tag is shown as an empty string, not as "null".
            holder.viewBinding.tags.text = if (TextUtils.isEmpty(tags)) "" else tags
            // The visibility is set in both branches because reused rows may still show the badge
            // from an earlier address.
            if (isDefault) {
                holder.viewBinding.isDefault.visibility = View.VISIBLE
                holder.viewBinding.isDefault.text = "默认"
            } else {
                holder.viewBinding.isDefault.visibility = View.GONE
            }

        }
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    inner class AddressViewHolder(var viewBinding: ItemAddressBinding) :
        BaseSwipeAdapter<AddressViewHolder>.BaseViewHolder(viewBinding.root)
}
