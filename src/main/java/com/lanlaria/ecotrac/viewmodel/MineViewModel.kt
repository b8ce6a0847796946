/*
 * Wraps the user-centre network calls behind suspend functions for screens to await: profile
 * lookup, logout, the collection list and its removal, and linking or unlinking WeChat, QQ and
 * Alipay accounts. Every call except getUserInfo reads the token from SpUtils at call time, so it
 * picks up whatever token is currently stored. The class keeps no state of its own between calls.
 */
package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.net.bean.CollectionResult
import com.lanlaria.ecotrac.utils.SpUtils

/**
 * Every call here turns a thrown exception into a BaseResponse with message set, so callers read
 * the failure from the response instead of catching it.
 */
class MineViewModel : ViewModel() {

    /**
     * 获取用户信息
     */
    suspend fun getUserInfo(userId: String, tocken: String): BaseResponse<UserInfo> {
        // Unlike the other calls, this one takes the token from the caller rather than from
        // SpUtils.
        return try {
            Http.api.getUserInfo(userId, tocken)
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<UserInfo>().apply {
                message = e.message
            }
        }
    }

    /**
     * 退出登录
     */
    suspend fun logout(): BaseResponse<Boolean> {
        return try {
            // The elvis fallback means logout always sends a non-null token argument, while the
            // other calls pass SpUtils.getToken() through as it is, null included.
            Http.api.logout(SpUtils.getToken() ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
                // Only this fallback sets result explicitly to false; the other fallbacks leave
                // result at the BaseResponse default.
                result = false
            }
        }
    }

    /**
     * 我的收藏
     */
    suspend fun getCollections(skipCount: Int, maxCount: Int): BaseResponse<CollectionResult> {
        return try {
            // skipCount and maxCount are forwarded unchanged, with no range check here.
            Http.api.getMyCollections(SpUtils.getToken(), skipCount, maxCount)
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<CollectionResult>().apply {
                message = e.message
            }
        }
    }

    /**
     * 取消收藏
     */
    suspend fun cancelCollection(code: String): BaseResponse<Boolean> {
        return try {
            // The stored token is read twice and supplied in both the first and third argument
            // positions, with the collection code between them.
            Http.api.cancelMyCollections(SpUtils.getToken(), code, SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * wechat 绑定
     */
    suspend fun bindingWx(uid: String): BaseResponse<Boolean> {
        return try {
            // The WeChat id is sent together with the stored token.
            Http.api.wxBinding(uid, SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * wechat 解绑
     */
    suspend fun unBindingWx(): BaseResponse<Boolean> {
        return try {
            // Unbinding sends only the stored token, with no account id.
            Http.api.wxUnBinding(SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * qq绑定
     */
    suspend fun bindingQQ(qqId: String): BaseResponse<Boolean> {
        return try {
            // The QQ id is sent together with the stored token.
            Http.api.qqBinding(qqId, SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * qq解绑
     */
    suspend fun unBindingQQ(): BaseResponse<Boolean> {
        return try {
            // Like the WeChat unbind, only the stored token is sent.
            Http.api.qqUnBinding(SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * 支付宝绑定
     */
    suspend fun bindingAlipay(authCode: String): BaseResponse<Boolean> {
        return try {
            // The Alipay auth code is forwarded unchanged together with the stored token.
            Http.api.alipayBinding(authCode, SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * 支付宝解绑
     */
    suspend fun unBindingAlipay(): BaseResponse<Boolean> {
        return try {
            // Only the stored token is sent, matching the other unbind calls.
            Http.api.alipayUnBinding(SpUtils.getToken())
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }
}
