/*
 * Shows the user's profile tab. When a token and user id are stored, it loads the profile on an IO
 * coroutine and fills in the avatar, blurred header, nickname, introduction and the Alipay, WeChat
 * and QQ bind statuses. Each row click either sends a logged-out user to a login screen or starts
 * a bind or unbind flow for that account type. Third-party results come back asynchronously:
 * WeChat codes and QQ open ids arrive as EventSub bus events on the main thread, and the WeChat
 * token exchange is handed a main-looper Handler. Background work (logout, profile load, QQ
 * binding) runs in lifecycleScope, and showLoading is called just before each launch.
 */
package com.lanlaria.ecotrac.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.calronix.zeus.base.ZBaseActivity.Companion.navigation
import com.calronix.zeus.base.ZBaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.databinding.FragmentMineBinding
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.NetworkUtil
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.MineViewModel
import com.lanlaria.ecotrac.widget.CommonBasePop
import com.tencent.mm.opensdk.modelmsg.SendAuth

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Event handlers, view setup and bind flows all share the view binding and the three binding flags
 * below. Logged-in state is judged each time by a non-empty token from SpUtils and is not kept in
 * a field.
 */
class MineFragment : ZBaseFragment<FragmentMineBinding>() {


    val viewModel: MineViewModel by viewModels()

    /**
     * bindingZfb reads this to choose between the unbind confirmation dialog (true) and starting
     * Alipay authorization (false); wxIsBinding and qqIsBinding play the same role for their rows.
     */
    var alipayIsBinding: Boolean = false


    var wxIsBinding: Boolean = false


    var qqIsBinding: Boolean = false

    /**
     * onDestroyView dismisses and nulls this, so the popup does not outlive the view it was shown
     * over.
     */
    var surePop: CommonBasePop? = null


    /**
     * Handed to NetworkUtil.sendWxAPI in onWxAuthCodeEvent. Because it uses the main looper,
     * MineFragmentHandler processes whatever is posted to it on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper(), MineFragmentHandler(this))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(message: EventSub<String>) {
       if(message.type == EventSub.EVENT_TYPE_LOGOUT) {
           logout()
       }
    }

    /**
     * Shows the loading state first, then runs LogoutTask off the main thread. Because it uses
     * lifecycleScope, the coroutine is cancelled if the fragment is destroyed before it finishes.
     */
    fun logout() {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            LogoutTask(this@MineFragment).execute()
        }
    }

    override fun needBus(): Boolean {
        return true
    }

    /**
     * Refreshing on every resume means the profile is fetched again when the user returns from
     * login, personal information or any other screen launched from this tab.
     */
    override fun onResume() {
        super.onResume()
        flushData()
    }

    /**
     * Both the token and the user id must be non-empty. If either is missing, nothing is requested
     * and the views keep their current state, since reset is not called here.
     */
    fun flushData() {
        val token = SpUtils.getToken()
        val userId = SpUtils.getUserId()
        if(token.isNotEmpty() && userId.isNotEmpty()) {
            getUserInfo(userId,token)
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every queued message and callback, so
     * nothing already pending on the handler runs against a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        surePop?.dismiss()
        surePop = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The loading indicator is shown on the main thread before the switch to Dispatchers.IO;
     * loadUserInfo itself runs on an IO thread.
     */
    private fun getUserInfo(userId:String,token:String) {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            loadUserInfo(userId,token)
        }
    }

    /**
     * Switches the header from the logged-out layout to the profile layout, the reverse of reset,
     * and must run on the main thread because it touches views. Both images load from the same
     * avatar URL: the head shows it directly, while the top background passes it through
     * BlurTransformation, sized to ivTopBg's current width and height. A null nickname or
     * introduction falls back to a string resource. Each account shows bound text in color_999999
     * or unbound text in color_006FFF. The binding flags are not updated here.
     */
    fun setData(data: UserInfo) {
        with(binding) {
            btnLogin.visibility = View.GONE
            tvLogout.visibility = View.VISIBLE
            ivHead.visibility = View.VISIBLE
            tvNickname.visibility = View.VISIBLE
            tvIntro.visibility = View.VISIBLE
            Glide.with(requireContext()).load(data.avatar).placeholder(R.mipmap.icon_default_avatar).into(ivHead)
            val options = RequestOptions().transform(BlurTransformation()).override(ivTopBg.width, ivTopBg.height)
            Glide.with(requireContext()).load(data.avatar).apply(options).placeholder(R.mipmap.bg_mine).into(ivTopBg)
            tvNickname.text = data.nickname ?: getString(R.string.nickname_is_empty)
            tvIntro.text = data.selfIntroduction ?: getString(R.string.personal_introduction_is_empty)
            if(data.isZfbBinging) {
                tvAlipayBindStatus.text = resources.getString(R.string.bound)
                tvAlipayBindStatus.setTextColor(requireContext().getColor(R.color.color_999999))
            } else {
                tvAlipayBindStatus.text = resources.getString(R.string.unbound)
                tvAlipayBindStatus.setTextColor(requireContext().getColor(R.color.color_006FFF))
            }
            if(data.isWxBinging) {
                tvWechatBindStatus.text = resources.getString(R.string.bound)
                tvWechatBindStatus.setTextColor(requireContext().getColor(R.color.color_999999))
            } else {
                tvWechatBindStatus.text = resources.getString(R.string.unbound)
                tvWechatBindStatus.setTextColor(requireContext().getColor(R.color.color_006FFF))
            }
            if(data.isQQBinging) {
                tvQqBindStatus.text = resources.getString(R.string.bound)
                tvQqBindStatus.setTextColor(requireContext().getColor(R.color.color_999999))
            } else {
                tvQqBindStatus.text = resources.getString(R.string.unbound)
                tvQqBindStatus.setTextColor(requireContext().getColor(R.color.color_006FFF))
            }
        }
    }

    /**
     * Restores the logged-out header: the login button is shown, the profile views are hidden and
     * the bind-status texts are emptied. setImageBitmap(null) clears the blurred image so the
     * bg_mine background drawable shows in its place.
     */
    fun reset() {
        with(binding) {
            btnLogin.visibility = View.VISIBLE
            tvLogout.visibility = View.GONE
            ivHead.visibility = View.GONE
            tvNickname.visibility = View.GONE
            tvIntro.visibility = View.GONE
            tvAlipayBindStatus.text = ""
            tvWechatBindStatus.text = ""
            tvQqBindStatus.text = ""
            ivTopBg.setImageBitmap(null)
            ivTopBg.background = resources.getDrawable(R.mipmap.bg_mine)
        }
    }

    /**
     * Left empty; data is loaded from onResume through flushData instead.
     */
    override fun loadData() {
    }

    /**
     * cnL is shown only when LocationUtils.isZh() is true. The row clicks below follow one
     * pattern: an empty token means not logged in, so the user goes to a login screen; otherwise
     * the row's own action runs.
     */
    override fun initView() {
        if(LocationUtils.isZh()) {
            binding.cnL.visibility = View.VISIBLE
            binding.egL.visibility = View.GONE
        } else {
            binding.cnL.visibility = View.GONE
            binding.egL.visibility = View.GONE
        }
        binding.btnLogin.setOnClickListener {
            navigation(activity!!, QuickLoginActivity::class.java,null,false)
        }
        binding.tvLogout.setOnClickListener(LogoutClickListener(this))
        binding.clInfo.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getToken())) {
                navigation(activity!!, QuickLoginActivity::class.java,null,false)
            } else {
                navigation(activity!!, PersonalInformationActivity::class.java,null,false)
            }
        }
        binding.clMyCollection.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getToken())) {
                navigation(activity!!, QuickLoginActivity::class.java,null,false)
            } else {
                navigation(activity!!, MyCollectionActivity::class.java,null,false)
            }
        }
        // For a logged-out user, the bind rows open LoginActivity instead of QuickLoginActivity,
        // with a "loginType" extra of "wx", "alipay" or "qq" to match the row.
        binding.clBindWechat.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getToken())) {
                val bundle = Bundle()
                bundle?.putString("loginType","wx")
                navigation(activity!!, LoginActivity::class.java,bundle,false)
            } else {
                bindingWx()
            }
        }
        binding.clBindAlipay.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getToken())) {
                val bundle = Bundle()
                bundle?.putString("loginType","alipay")
                navigation(activity!!, LoginActivity::class.java,bundle,false)
            } else {
                bindingZfb()
            }
        }
        binding.clBindQq.setOnClickListener {
            if(TextUtils.isEmpty(SpUtils.getToken())) {
                val bundle = Bundle()
                bundle?.putString("loginType","qq")
                navigation(activity!!, LoginActivity::class.java,bundle,false)
            } else {
                bindingQQ()
            }
        }
        // These five rows share the single ComingSoonClickListener instance.
        binding.clBindFacebook.setOnClickListener(ComingSoonClickListener)
        binding.clBindGoogle.setOnClickListener(ComingSoonClickListener)
        binding.clBindLinedIn.setOnClickListener(ComingSoonClickListener)
        binding.clBindTwitter.setOnClickListener(ComingSoonClickListener)
        binding.clBindApple.setOnClickListener(ComingSoonClickListener)
        // ZMessageActivity receives a "title" and a "data" URL. The support row reads its URL from
        // resources, while the privacy row gets it from LocationUtils.getPrivacyUrl.
        binding.clSupport.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", resources.getString(R.string.Technical_support))
            bundle.putString("data", resources.getString(R.string.support_url))
            navigation(activity!!, ZMessageActivity::class.java, bundle, false)
        }
        binding.clPrivacy.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", resources.getString(R.string.Privacy_agreement))
            bundle.putString("data",LocationUtils.getPrivacyUrl(activity!!))
            navigation(activity!!, ZMessageActivity::class.java, bundle, false)
        }
    }

    /*绑定支付宝*/
    private fun bindingZfb() {
        // The dialog's window background is made transparent so only the layout's own drawing
        // shows. Confirm hands both the fragment and the dialog to ZfbUnbindClickListener, while
        // cancel gets only the dialog. When unbound, requireActivity is cast to AppCompatActivity
        // for LoginUtils.openAuthScheme, and the result comes back through
        // MineFragmentBindingZfbCallback.
        if(alipayIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_alipay_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(ZfbUnbindClickListener(this, dialog))
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(ZfbCancelClickListener(dialog))
            dialog.show()
        } else {
            //默认拉起授权
            LoginUtils.openAuthScheme(requireActivity() as AppCompatActivity, MineFragmentBindingZfbCallback(this))
        }
    }

    /*绑定QQ*/
    private fun bindingQQ() {
        // Same dialog pattern as bindingZfb, with the QQ layout and listeners. The unbound case
        // delegates to MainActivity.bindingQQ, and the cast throws if the host activity is not a
        // MainActivity.
        if(qqIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_qq_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable());
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(QqUnbindClickListener(this, dialog))
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(QqCancelClickListener(dialog))
            dialog.show()
        } else {
            (activity as MainActivity).bindingQQ()
        }
    }

    /*绑定WX*/
    private fun bindingWx() {
        // The unbound case does not wait for a result here. It sends a WeChat SendAuth request for
        // the snsapi_userinfo scope, and the returned authorization code is handled later by
        // onWxAuthCodeEvent. If WeChat is not installed, only a toast is shown.
        if(wxIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_wx_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable());
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(WxUnbindClickListener(this, dialog))
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(WxCancelClickListener(dialog))
            dialog.show()
        } else {
            if (!EcotracApp.api.isWXAppInstalled) {
                ToastUtils.showMessage(resources.getString(R.string.wx_uninsatll))
            } else {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // WeChat returns this state value unchanged with the authorization response.
                req.state = "com.lanlaria.ecotrac"
                EcotracApp.api.sendReq(req)
            }
        }
    }

    /**
     * Only EVENT_TYPE_QQ_OPENID events with non-empty data start QqBindingTask. Other events and
     * empty ids are ignored without showing the loading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQqOpenIdEvent(message: EventSub<String>) {
        if(message.type == EventSub.EVENT_TYPE_QQ_OPENID) {
            if(!TextUtils.isEmpty(message.data)) {
                showLoading()
                lifecycleScope.launch(Dispatchers.IO) {
                    QqBindingTask(this@MineFragment, message).execute()
                }
            }
        }
    }

    /**
     * Ignores every event while no token is stored, so a WeChat code that arrives while logged out
     * is never used for binding here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxAuthCodeEvent(message: EventSub<String>) {
        if(TextUtils.isEmpty(SpUtils.getToken())) {
            return
        }
        //微信授权登录后的回调
        if (message.type == EventSub.EVENT_TYPE_WX_AUTH_CODE) {
            //微信授权返回来的code信息
            if (!TextUtils.isEmpty(message.data)) {
                val appId = "YOUR_WECHAT_APP_ID"
                val secret = "YOUR_WX_APP_SECRET"
                // Builds the OAuth2 authorization_code exchange request. For message.data "abc",
                // the query ends "&code=abc&grant_type=authorization_code" after the app id and
                // secret. The wx_api_host string needs a trailing slash, since "sns/..." is
                // appended to it directly.
                val url = String.format(
                    getString(R.string.wx_api_host) + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    appId, secret, message.data
                )
                // The request is given the main-looper handler and the value 1; onDestroyView
                // clears any messages already queued on that handler.
                NetworkUtil.sendWxAPI(
                    handler,
                    url, 1
                )
            }
        }
    }

    /**
     * newInstance sets no arguments, so the empty apply block leaves the fragment exactly as
     * constructed.
     */
    companion object {
        @JvmStatic
        fun newInstance() = MineFragment().apply {

        }
    }
}
