/*
 * Shows the privacy policy in a full-screen dialog whose WebView loads the page from
 * LocationUtils.getPrivacyUrl. Agreeing saves the accepted flag through SpUtils, calls onSure on
 * the inherited clickCallback and dismisses the dialog. Refusing only calls onCancel and leaves
 * the dialog open. Neither the back key nor a touch outside closes it, so the dialog stays up
 * until the agree path or the host dismisses it.
 */
package com.lanlaria.ecotrac.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.base.ZBaseDialogFragment
import com.lanlaria.ecotrac.databinding.DialogPrivacyPolicyBinding
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.SpUtils

class PrivacyPolicyDialog : ZBaseDialogFragment() {

    private lateinit var binding: DialogPrivacyPolicyBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // onCreateView assigns binding again. onViewCreated sets up whichever binding was assigned
        // last, so the WebView and buttons it wires belong to that layout.
        binding = DialogPrivacyPolicyBinding.inflate(requireActivity().layoutInflater)
        val dialog = Dialog(requireActivity(), R.style.dialog_pop)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(binding.root)
        val window = dialog.window
        val lp = window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.attributes = lp
        val attr = window.attributes
        attr.gravity = Gravity.CENTER
        // Width and height are both the full screen size reported by SpUtils for this activity.
        attr.width = SpUtils.getScreenSize(activity!!).width
        attr.height = SpUtils.getScreenSize(activity!!).height
        window.attributes = attr
        return dialog
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {

            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }

        })

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Loading the URL in this same WebView and returning true keeps followed links
                // inside the dialog instead of handing them to another app.
                binding.webView.loadUrl(url)
                return true
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {}

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // LOAD_NO_CACHE fetches the page from the network on every load instead of from the HTTP
        // cache.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.setAppCacheEnabled(true)
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.setSupportZoom(false)
        binding.webView.settings.setBuiltInZoomControls(false)
        binding.webView.settings.useWideViewPort = true
        binding.webView.loadUrl(LocationUtils.getPrivacyUrl(requireActivity()))

        binding.sure.setOnClickListener {
            // The flag is saved before the callback runs, so the callback can already read the
            // policy as accepted through SpUtils.
            SpUtils.savePrivacyPolicy(true)
            clickCallback?.onSure()
            dismiss()
        }
        binding.cancel.setOnClickListener {
            // There is no dismiss here, so the dialog stays open and the callback decides what
            // happens next.
            clickCallback?.onCancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This releases the WebView when the fragment's view is torn down. The WebView in this
        // binding must not be used after this point.
        binding.webView.destroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogPrivacyPolicyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
