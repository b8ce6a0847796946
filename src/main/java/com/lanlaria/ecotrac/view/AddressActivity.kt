/*
 * Shows the signed-in user's saved addresses in a swipe list whose rows reveal edit, set-default
 * and delete actions. The list is fetched again from the server on every resume, so coming back
 * from the add or edit screen refreshes it. The set-default and delete actions call the view model
 * on an IO coroutine, then switch to the main thread to toast and, on success, reload. The items
 * list is handed to the adapter, and each change to it is followed by a notify call.
 */
package com.lanlaria.ecotrac.view

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.jessehu.swiperecyclerview.impl.OnMenuItemClickListener
import com.jessehu.swiperecyclerview.menu.MenuItem
import com.jessehu.swiperecyclerview.menu.MenuView
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.adapter.SwipeAddressAdapter
import com.lanlaria.ecotrac.databinding.ActivityAddressBinding
import com.lanlaria.ecotrac.entity.Address
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseAddressBean
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.AddressViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddressActivity : ZBaseActivity<ActivityAddressBinding>() {

    internal val viewModel: AddressViewModel by viewModels()
    private lateinit var adapter: SwipeAddressAdapter
    /**
     * Backs the adapter; the position passed to a menu click indexes straight into this list.
     */
    private var items = mutableListOf<Address>()

    override fun needBus(): Boolean = false

    override fun initView() {
        adapter = SwipeAddressAdapter(this, items)
        adapter.setMenus(getMenus())
        binding.rvAddress.adapter = adapter
        // Opens the add screen with no extras; the new address appears through the reload in
        // onResume.
        binding.ivAdd.setOnClickListener { ZBaseActivity.navigation(this, AddAddressActivity::class.java, null, false) }
        binding.toolbar.setNavigationOnClickListener { finish() }
        adapter.setOnMenuItemClickListener(object : OnMenuItemClickListener {
            override fun onClick(view: View?, position: Int, menuPosition: Int) {
                if (view is MenuView) {
                    binding.rvAddress.closeMenu()
                    // Menu positions follow the order built in getMenus: 0 edit, 1 set default, 2
                    // delete; reordering that list changes which action each button fires.
                    when (menuPosition) {
                        // Passes the tapped address and page 2 to the same screen used for adding,
                        // so that screen can tell editing from adding.
                        0 -> startActivity(Intent(this@AddressActivity, AddAddressActivity::class.java)
                            .putExtra("address", items[position])
                            .putExtra("page", 2))
                        1 -> defaultAddress(items[position])
                        2 -> deleteAddress(items[position])
                    }
                }
            }
        })
    }

    override fun initData() {
    }

    /**
     * Reloading here covers the first start after initView as well as each return from the add or
     * edit screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Widths come from dimension resources in pixels, and the text size is read in pixels and
     * converted back to sp through SpUtils for the menu.
     */
    private fun getMenus(): List<MenuItem> {
        val list = mutableListOf<MenuItem>()
        val editItem = MenuItem()
        editItem.title = resources.getString(R.string.edit)
        editItem.width = resources.getDimensionPixelSize(R.dimen.dp_30)
        editItem.textColor = Color.WHITE
        editItem.bgColor = resources.getColor(R.color.color_999999)
        editItem.textSize = SpUtils.px2sp(this, resources.getDimension(R.dimen.sp_12))
        list.add(editItem)

        val defaultItem = MenuItem()
        defaultItem.title = resources.getString(R.string.as_default)
        defaultItem.width = resources.getDimensionPixelSize(R.dimen.dp_40)
        defaultItem.textColor = Color.WHITE
        defaultItem.bgColor = resources.getColor(R.color.color_666666)
        defaultItem.textSize = SpUtils.px2sp(this, resources.getDimension(R.dimen.sp_12))
        list.add(defaultItem)

        val deleteItem = MenuItem()
        deleteItem.title = resources.getString(R.string.delete)
        deleteItem.width = resources.getDimensionPixelSize(R.dimen.dp_30)
        deleteItem.textColor = Color.WHITE
        deleteItem.bgColor = Color.RED
        deleteItem.textSize = SpUtils.px2sp(this, resources.getDimension(R.dimen.sp_12))
        list.add(deleteItem)

        return list
    }

    private fun deleteAddress(item: Address) {
        showLoading(false)
        // The request runs on the IO dispatcher; toasts and the reload must go back to Main, which
        // withContext does below.
        lifecycleScope.launch(Dispatchers.IO) {
            val response = viewModel.deleteAddress(SpUtils.getUserId(), SpUtils.getToken(), item.id)
            withContext(Dispatchers.Main) {
                // A null response or a result other than true counts as failure; on success the
                // whole list is fetched again instead of removing the row locally.
                if (response?.result == true) {
                    loadData()
                    ToastUtils.showMessage(resources.getString(R.string.delete_success))
                } else {
                    ToastUtils.showMessage(resources.getString(R.string.delete_fail))
                }
                disLoading()
            }
        }
    }

    private fun defaultAddress(item: Address) {
        showLoading(false)
        lifecycleScope.launch(Dispatchers.IO) {
            val response = viewModel.defaultAddress(SpUtils.getUserId(), SpUtils.getToken(), item.id)
            withContext(Dispatchers.Main) {
                // As with delete, success reloads the list so the new default shows; only failure
                // gets a toast.
                if (response?.result == true) {
                    loadData()
                } else {
                    ToastUtils.showMessage(resources.getString(R.string.modify_fail))
                }
                disLoading()
            }
        }
    }

    internal fun loadData() {
        // The block is tied to the activity lifecycle, so it runs only while the activity is at
        // least created.
        lifecycleScope.launchWhenCreated {
            showLoading(false)
            // Any exception from the request is printed and turned into null, which ends in the
            // empty-address message instead of a crash.
            val response: BaseResponse<BaseAddressBean>? = try {
                Http.api.getAllAddress(SpUtils.getUserId(), SpUtils.getToken())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            disLoading()
            // Cleared once the answer is back, together with the notify, so the shown rows match
            // the list while the fetch runs and the new results are not appended to the old ones.
            items.clear()
            adapter.notifyDataSetChanged()
            // A null response, a null result, a null list and an empty list all show the same
            // empty message; only a non-empty list refills the rows.
            if (response != null && response.result != null) {
                val list = response.result?.list
                if (list != null) {
                    if (list.size > 0) {
                        items.addAll(list)
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.address_empty))
                    }
                } else {
                    ToastUtils.showMessage(resources.getString(R.string.address_empty))
                }
            } else {
                ToastUtils.showMessage(resources.getString(R.string.address_empty))
            }
        }
    }
}
