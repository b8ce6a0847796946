package com.lanlaria.ecotrac.view

import com.lanlaria.ecotrac.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches user info, then on Main either clears stored preferences and resets the fragment when
 * there is no result, or updates the three binding flags before setData. Loading is hidden on both
 * paths.
 */
internal suspend fun MineFragment.loadUserInfo(userId: String, token: String){
    val userInfo = viewModel.getUserInfo(userId, token)
    withContext(Dispatchers.Main){
        if(userInfo == null || userInfo.result == null){
            SpUtils.clear()
            this@loadUserInfo.reset()
        }else{
            val info = userInfo.result
            wxIsBinding = info.isWxBinging
            alipayIsBinding = info.isZfbBinging
            qqIsBinding = info.isQQBinging
            setData(info)
        }
        disLoading()
    }
}
