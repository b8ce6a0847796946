/*
 * Hosts a two-tab bottom bar that swaps a home and a mine fragment inside one container, keeping
 * each fragment alive and hiding the other rather than replacing it. While in the foreground it
 * routes NFC intents to itself through foreground dispatch, which onResume enables and onPause
 * disables. It also drives a QQ login: bindingQQ starts it, and onActivityResult hands the result
 * to qqLoginCallback. That callback stores the token on the shared Tencent instance, requests the
 * openid, ends the SDK session and posts the openid on the EventBus.
 */
package com.lanlaria.ecotrac.view

import android.content.Intent
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.calronix.zeus.base.ZBaseActivity
import com.google.gson.Gson
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.databinding.ActivityMainBinding
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.NfcUtil
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.MainViewModel
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MainActivity : ZBaseActivity<ActivityMainBinding>() {
    private val viewModel: MainViewModel by viewModels()
    /**
     * The fragment now on screen; switchPage compares against it by identity and hides it before
     * showing another.
     */
    private var mFragment: Fragment? = null
    /**
     * Created on the first selection of its tab and reused afterwards, so its state survives tab
     * switches.
     */
    private var homeFragment: HomeFragment? = null
    private var mineFragment: MineFragment? = null

    override fun initView() {
        binding.rgBottom.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId.toString()) {
                binding.rbHome.id.toString() -> {
                    showFragment(
                        "HOME"
                    )
                }
                binding.rbMine.id.toString() -> {
                    showFragment(
                        "MINE"
                    )
                }
            }
        }
        // Checking the home button fires the listener set above, so the home fragment appears at
        // start; the listener must be registered before this line.
        binding.rbHome.isChecked = true
        LocationUtils.refreshCountryCode(this@MainActivity)

    }


    override fun initData() {}

    override fun onResume() {
        super.onResume()
        // NFC setup is redone on every resume before dispatch is enabled; if the adapter is null,
        // the enable call is skipped.
        NfcUtil.nfcInit(this)
        NfcUtil.nfcAdapter?.enableForegroundDispatch(
            this,
            NfcUtil.pendingIntent,
            NfcUtil.intentFilter,
            NfcUtil.techList
        )

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

    }

    override fun onPause() {
        super.onPause()
        // Disabling dispatch here pairs with enabling it in onResume, so NFC intents reach this
        // activity only while it is in the foreground.
        NfcUtil.nfcAdapter?.disableForegroundDispatch(this);
    }

    private fun showFragment(tabName: String) {
        when (tabName) {
            "HOME" -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance()
                }
                switchPage(homeFragment!!)
            }

            "MINE" -> {
                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance()
                }
                switchPage(mineFragment!!)
            }

            else -> {}
        }
    }

    private fun switchPage(fragment: Fragment) {
        // Reselecting the tab already shown returns early, so no empty transaction is committed.
        if (mFragment === fragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The first display of a fragment adds it; later displays only hide and show, so its view
        // is not rebuilt.
        if (!fragment.isAdded) {
            if (mFragment == null) {
                // Commits even after state is saved, so a switch made late in the lifecycle may be
                // lost instead of throwing.
                transaction.add(R.id.fl_container, fragment).commitAllowingStateLoss()
            } else {
                transaction.hide(mFragment!!).add(R.id.fl_container, fragment)
                    .commitAllowingStateLoss()
            }
        } else {
            transaction.hide(mFragment!!)
                .show(fragment)
                .commitAllowingStateLoss()
        }
        mFragment = fragment
    }

    override fun needBus(): Boolean = false

    /**
     * Assigned inside the login callback just before the openid request; reading it earlier
     * throws.
     */
    private lateinit var userInfo: UserInfo
    private val qqLoginCallback: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            //授权成功
            response as JSONObject
            // the access token is kept out of the log
            val loggable = JSONObject(response.toString()).apply { remove("access_token") }
            ZLog.log("qq登录===${Gson().toJson(loggable)}")
            try {
                showLoading()
                val openId: String = response.getString("openid")
                val accessToken: String = response.getString("access_token")
                val expiresIn = response.getString("expires_in")
                // The token and openid are stored on the shared instance, so the getQQToken call
                // below carries them.
                EcotracApp.tencent?.setAccessToken(accessToken, expiresIn)
                EcotracApp.tencent?.setOpenId(openId)
                userInfo = UserInfo(this@MainActivity, EcotracApp.tencent?.getQQToken())
                userInfo.getOpenId(object : IUiListener {
                    override fun onComplete(response: Any?) {
                        // A null reply only ends the loading state, and no event is posted.
                        if (response == null) {
                            disLoading()
                            return
                        }
                        response as JSONObject
                        ZLog.log("QQ信息用户数据222：" + Gson().toJson(response))
                        disLoading()
                        // The SDK session ends once the openid is read, so no QQ login state
                        // outlives this callback.
                        EcotracApp.tencent?.logout(this@MainActivity)
                        val sub = EventSub<String>()
                        // Subscribers pick this event out by type 5 and read the openid from
                        // data.
                        sub.type = EventSub.EVENT_TYPE_QQ_OPENID
                        sub.data = response.getString("openid")
                        EventBus.getDefault().post(sub)
                    }

                    override fun onError(error: UiError?) {
                        disLoading()
                    }

                    override fun onCancel() {
                        disLoading()
                    }

                    override fun onWarning(code: Int) {

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                disLoading()
            }
        }

        // Outer errors, cancels and warnings only log; loading has not been shown on these paths,
        // so there is nothing to dismiss.
        override fun onError(error: UiError?) {
            ZLog.log("qq登录==${error?.errorMessage}")
        }

        override fun onCancel() {
            ZLog.log("qq登录==取消")
        }

        override fun onWarning(code: Int) {
            ZLog.log("qq登录==${code}")

        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The SDK reads the login result from this activity result and calls back into
        // qqLoginCallback.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginCallback)
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Starts the login; the result comes back through onActivityResult.
     */
    fun bindingQQ() {
        LoginUtils.qqLogin(this, qqLoginCallback)
    }

    override fun onDestroy() {
        super.onDestroy()

    }


}
