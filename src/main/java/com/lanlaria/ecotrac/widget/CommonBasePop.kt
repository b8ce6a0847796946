/*
 * Shows a centered confirmation dialog with a cancel button, a confirm button and a message taken
 * from the "showMessage" argument. onCreate reads the message, onCreateDialog builds the window,
 * and onViewCreated fills in the text and buttons through rootView. Neither the back key nor a
 * touch outside closes the dialog, so only the two buttons dismiss it. Confirm first calls the
 * HandleCallback set through setHandleCallback.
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
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.SpUtils

class CommonBasePop : DialogFragment() {


    private lateinit var rootView: View
    private var handleCallback: HandleCallback? = null
    private var showMessage: String? = null
    private lateinit var msg: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var sureBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is an empty string when the key is missing, and null when no arguments Bundle was
        // set.
        showMessage = arguments?.getString("showMessage","")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_common_base_pop, container, false)

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // onCreateView also assigns rootView. onViewCreated finds its views through rootView, so
        // the layout assigned last is the one that gets the text and listeners.
        rootView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_common_base_pop, null)
        val dialog = Dialog(requireActivity(), R.style.dialog_pop)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(rootView)
        val window = dialog.window
        val lp = window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.attributes = lp
        val attr = window.attributes
        attr.gravity = Gravity.CENTER
        // This uses integer math, so a 1080-pixel-wide screen gives 1080 * 2 / 3 = 720 pixels.
        attr.width = SpUtils.getScreenSize().width * 2 / 3
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attr
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {

            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the back key, so it never cancels the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK
            }

        })

        msg = rootView.findViewById(R.id.msg)
        cancelBtn = rootView.findViewById(R.id.cancelBtn)
        sureBtn  = rootView.findViewById(R.id.sureBtn)

        msg.text = showMessage

        cancelBtn.setOnClickListener {
            dismiss()
        }
        sureBtn.setOnClickListener {
            // The callback runs before dismiss. Cancel dismisses without calling it.
            handleCallback?.toSure()
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
        fragmentTransaction.add(this, tag)
        // commitAllowingStateLoss lets show run after the activity has saved its state without
        // throwing IllegalStateException. The add may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    fun setHandleCallback(handleCallback : HandleCallback ) {
        this.handleCallback = handleCallback
    }



    interface HandleCallback {
        fun toSure()
    }


    companion object {

    }
}
