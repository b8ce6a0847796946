/*
 * Shows the user's collected goods in a swipe-menu list, filters them by name and removes one
 * through a two-tap delete. initData shows the loading state and calls loadData, which fetches on
 * IO and, back on Main, refills both `all` (the search source) and `items` (the list the adapter
 * was built with). A search copies matches from `all` into `items`. Confirming a delete calls
 * cancelCollection on IO and, on success, runs loadData again. `items` is only changed in place
 * and is always followed by notifyDataSetChanged.
 */
package com.lanlaria.ecotrac.view

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.jessehu.swiperecyclerview.impl.OnMenuItemClickListener
import com.jessehu.swiperecyclerview.menu.MenuItem
import com.jessehu.swiperecyclerview.menu.MenuView
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.adapter.CollectionAdapter
import com.lanlaria.ecotrac.databinding.ActivityMyCollectionBinding
import com.lanlaria.ecotrac.entity.CollectionBean
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.MineViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyCollectionActivity : ZBaseActivity<ActivityMyCollectionBinding>() {

    private val viewmodel: MineViewModel by viewModels()

    lateinit var adapter:CollectionAdapter
    /**
     * Never reassigned, because the adapter was created with this list object; only clear and
     * addAll are used on it.
     */
    var items:MutableList<CollectionBean> = mutableListOf<CollectionBean>()
    /**
     * Every row from the last load. Search reads only this, so filtering never needs a new
     * request.
     */
    private var all: List<CollectionBean> = listOf()

    /**
     * A row matches when its goodsName contains the query, and an exact name also contains it. For
     * example, "tea" matches both "tea" and "green tea". Matches keep their order from `all`.
     */
    private fun searchByName(goodsName: String) {
        var matches = mutableListOf<CollectionBean>()
        all.forEach {bean->
            if(TextUtils.equals(bean.goodsName,goodsName)){
                matches.add(bean)
            }else if(bean.goodsName.contains(goodsName)){
                matches.add(bean)
            }
        }
        // The list the adapter was built with is refilled from all loaded rows, so each search
        // starts from the whole collection. An empty query reloads the full list through initData.
        items.clear()
        items.addAll(matches)
        adapter.notifyDataSetChanged()
    }

    override fun initView() {
        binding.toolbar.setNavigationOnClickListener(View.OnClickListener { finish() })
        adapter = CollectionAdapter(this@MyCollectionActivity,items)
        adapter.setMenus(getMenus())
        binding.collections.adapter = adapter
        // A blank trimmed query reloads from the server. A non-blank query with nothing loaded
        // does nothing. Only the search action is consumed by returning true.
        binding.search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //搜索动作
                if (TextUtils.isEmpty(binding.search.text.toString().trim())) {
                    initData()
                } else if(all.isNotEmpty()){
                    searchByName(binding.search.text.toString().trim())
                }
                true
            } else {
                false
            }
        }
        // The first tap on the menu turns its label from "删除" into "确认删除". A later tap on a view
        // with any other label is taken as the confirmation and cancels the collection at `pos` in
        // `items`.
        adapter.setOnMenuItemClickListener(object : OnMenuItemClickListener {
            override fun onClick(parent: View?, pos: Int, position: Int) {
                if (parent is MenuView) {
                    if (TextUtils.equals("删除", parent.text.toString())) {
                        parent.text = "确认删除"
                    } else {
                        // Cancelling runs only when `items` is not empty and the row has a
                        // goodsName. Otherwise the failure toast shows and no request is made.
                        binding.collections.closeMenu()
                        //确认删除，取消收藏
                        if (!items.isEmpty() &&
                            !TextUtils.isEmpty(
                                items[pos].goodsName
                            )
                        ) {
                            showLoading()
                            // The code is read on Main, where the list changes; the request runs
                            // on IO, and the UI work switches back to Main.
                            val code = items[pos].code
                            lifecycleScope.launch(Dispatchers.IO) {
                                val cancelCollection =
                                    viewmodel.cancelCollection(code)
                                withContext(Dispatchers.Main) {
                                    // Only a result of exactly true counts as success. A null
                                    // response or a false result both show the failure toast. On
                                    // success, loadData calls disLoading again when it finishes.
                                    if (cancelCollection?.result == true) {
                                        //取消收藏成功
                                        loadData()
                                    } else {
                                        //取消收藏失败
                                        ToastUtils.showMessage(
                                            resources.getString(R.string.cancel_collection_faile)
                                        )
                                    }
                                    disLoading()
                                }
                            }
                        } else {
                            //取消收藏失败
                            ToastUtils.showMessage(
                                resources.getString(R.string.cancel_collection_faile)
                            )
                        }
                    }
                }
            }

        })
    }

    /**
     * Builds the single swipe item. Its width comes from a dimension resource, and its text size
     * is converted from pixels to sp through SpUtils.
     */
    private fun getMenus(): List<MenuItem> {
        val menuItems: MutableList<MenuItem> = ArrayList()
        val close = MenuItem()
        close.title = "删除"
        close.width = resources.getDimensionPixelSize(R.dimen.dp_30)
        close.textColor = Color.WHITE
        close.bgColor = Color.RED
        close.textSize = SpUtils.px2sp(this,resources.getDimension(R.dimen.sp_12))
        menuItems.add(close)
        return menuItems
    }

    override fun initData() {
        showLoading()
        loadData()
    }

    private fun loadData(){
        // Rows are cleared and refilled only once the result is back on the main thread, so the
        // shown rows match the list while the fetch runs.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO. The result is only touched after switching to Main, where `items` and
            // the adapter are safe to change.
            val result = viewmodel.getCollections(0,1000)
            withContext(Dispatchers.Main){
                items.clear()
                result?.result.let {
                    // Set before any branch runs, so an empty or missing result also empties
                    // `all`, and searches then find nothing.
                    all = it?.items ?: listOf()
                    if(it!=null){
                        if(it.items!=null&&it.items!!.size>0){
                            items.addAll(it.items!!)
                            adapter.notifyDataSetChanged()
                        }else{
                            //提示无数据
                            ToastUtils.showMessage(
                                resources.getString(R.string.collection_empty)
                            )
                            // The adapter is still notified when there is no data, so the cleared
                            // rows stop showing.
                            adapter.notifyDataSetChanged()
                        }
                    }else{
                        //提示无数据
                        ToastUtils.showMessage(
                            resources.getString(R.string.collection_empty)
                        )
                        adapter.notifyDataSetChanged()
                    }
                }
                // Reached on every branch, so the loading state that initData or a successful
                // delete started is always dismissed.
                disLoading()
            }
        }
    }

    override fun needBus(): Boolean {
        return false
    }
}
