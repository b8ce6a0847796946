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

class MineFragment : ZBaseFragment<FragmentMineBinding>() {


    val viewModel: MineViewModel by viewModels()

    var alipayIsBinding: Boolean = false


    var wxIsBinding: Boolean = false


    var qqIsBinding: Boolean = false

    var surePop: CommonBasePop? = null


    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        val url = it.obj.toString()
        return@Callback when (it.what) {
            1 -> {
                //Access_token
                try {
                    kotlinx.coroutines.GlobalScope.launch {
                        LoginUtils.startLoginLoading()
                        LoginUtils.resolveWxToken(url, requireActivity())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
            else -> true
        }
    })

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent1(message: EventSub<String>) {
       if(message.type == 3) {
           logout()
       }
    }

    fun logout() {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.logout(this@MineFragment)
        }
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        flushData()
    }

    fun flushData() {
        val token = SpUtils.getToken()
        val userId = SpUtils.getUserId()
        if(token.isNotEmpty() && userId.isNotEmpty()) {
            getUserInfo(userId,token)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        surePop?.dismiss()
        surePop = null
        handler.removeCallbacksAndMessages(null)
    }

    private fun getUserInfo(userId:String,token:String) {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.getUserInfo(this@MineFragment,userId,token)
        }
    }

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

    override fun loadData() {
    }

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
        binding.tvLogout.setOnClickListener {
            surePop?.dismiss()
            surePop = null
            val makeSurePop = activity?.let { it1 ->
                CommonBasePop.Builder()
                    .setContentView(R.layout.pop_confrimdialog_ex_bt_layout)
                    .setCancelOutSide(false)
                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                    .setHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                    .setOutsideTouchable(true)
                    .setFocusable(true)
                    .setViewOnclickListener { view, zBasePopup ->
                        view.findViewById<TextView>(R.id.tv_content).text = resources.getString(R.string.Are_you_determine_to_logout)
                        view.findViewById<TextView>(R.id.tv_enter).setOnClickListener {
                            zBasePopup.dismiss()
                            logout()
                        }
                        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { zBasePopup.dismiss() }
                    }.create().showAtCenter(rootView)
            }
            surePop = makeSurePop
        }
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
        binding.clBindFacebook.setOnClickListener { }
        binding.clBindGoogle.setOnClickListener { }
        binding.clBindLinedIn.setOnClickListener { }
        binding.clBindTwitter.setOnClickListener { }
        binding.clBindApple.setOnClickListener { }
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
        if(alipayIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_alipay_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                dialog.dismiss()
                GlobalScope.launch {
                    showLoading(false)
                    viewModel.unBindingZfb(this@MineFragment)
                }
            }
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
            dialog.show()
        } else {
            //默认拉起授权
            LoginUtils.openAuthScheme(activity) { canLogin, msg, sourcePath ->
                if(alipayIsBinding) {
                    //已经绑定
                    ToastUtils.showMessage(resources.getString(R.string.you_are_already_binding))
                } else {
                    GlobalScope.launch {
                        showLoading(false)
                        viewModel.bindingZfb(this@MineFragment,msg)
                    }
                }
            }
        }
    }

    /*绑定QQ*/
    private fun bindingQQ() {
        if(qqIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_qq_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable());
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                dialog.dismiss()
                GlobalScope.launch {
                    showLoading(false)
                    viewModel.unBindingQQ(this@MineFragment)
                }
            }
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
            dialog.show()
        } else {
            (activity as MainActivity).bindingQQ()
        }
    }

    /*绑定WX*/
    private fun bindingWx() {
        if(wxIsBinding) {
            //已经绑定，请求解绑文案是否需要显示
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.dialog_wx_unbinding)
            dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable());
            dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                dialog.dismiss()
                GlobalScope.launch {
                    showLoading(false)
                    viewModel.unBindingWx(this@MineFragment)
                }
            }
            dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
            dialog.show()
        } else {
            if (!EcotracApp.api.isWXAppInstalled) {
                ToastUtils.showMessage(resources.getString(R.string.wx_uninsatll))
            } else {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "com.lanlaria.ecotrac"
                EcotracApp.api.sendReq(req)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent3(message: EventSub<String>) {
        if(message.type == 5) {
            if(!TextUtils.isEmpty(message.data)) {
                showLoading()
                val accessToken = message.data
                lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.bindingWx(this@MineFragment,accessToken)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent2(message: EventSub<String>) {
        if(TextUtils.isEmpty(SpUtils.getToken())) {
            return
        }
        //微信授权登录后的回调
        if (message.type == 4) {
            //微信授权返回来的code信息
            if (!TextUtils.isEmpty(message.data)) {
                val appId = "YOUR_WX_APP_ID"
                val secret = "YOUR_WX_APP_SECRET"
                val url = String.format(
                    "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                    appId, secret, message.data
                )
                NetworkUtil.sendWxAPI(
                    handler,
                    url, 1
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MineFragment().apply {

        }
    }
}
