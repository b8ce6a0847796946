/*
 * Shows a full-screen, untitled NFC scan dialog with a spinning loading image and reports its
 * dismissal to a listener set from outside. onCreateDialog builds the window in the dialog_pop
 * style, sizes it to the screen through SpUtils and blocks closing by a touch outside.
 * onCreateView inflates the binding and wires the two close images, and onViewCreated makes the
 * back key dismiss the dialog. The spin starts in onResume and is cleared in onPause, and
 * onDismiss forwards each dismissal to the listener given through setOnDismissListener.
 */
package com.lanlaria.ecotrac.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Toast
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.base.ZBaseDialogFragment
import com.lanlaria.ecotrac.databinding.DialogFragmentNfcScanBinding
import com.lanlaria.ecotrac.utils.SpUtils

class NFCScanDialogFragment : ZBaseDialogFragment() {
    /**
     * Set in onCreateView and read with !! by later callbacks, so onPause and startAnimation
     * depend on the view having been created first.
     */
    private var binding:DialogFragmentNfcScanBinding? = null
    /**
     * Holds a single listener, so a later call to setOnDismissListener replaces the earlier one.
     * It must be set before the dialog closes to be notified.
     */
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener:DialogInterface.OnDismissListener){
        mOnDismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.dialog_pop)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        val dialogWindow = dialog.window
        // hide the navigation bar, immersive
        val attributes = dialogWindow!!.attributes
        // Immersive mode with a hidden navigation bar is written to the window attributes before
        // they are read again for gravity and size.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialogWindow.attributes = attributes
        val lp = dialogWindow.attributes
        lp.gravity = Gravity.CENTER
        // Width and height both take the screen size from SpUtils, so the dialog covers the whole
        // screen instead of wrapping its content.
        lp.width = SpUtils.getScreenSize(requireActivity()).width
        lp.height = SpUtils.getScreenSize(requireActivity()).height
        dialogWindow.attributes = lp

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 返回键实现
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the back key is consumed, by returning true. Other keys return false and
                // keep their default handling. dismissAllowingStateLoss lets the dialog close even
                // after state has been saved.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss()
                    return true
                }
                return false
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFragmentNfcScanBinding.inflate(inflater,container,false)
        binding!!.ivCloseScan.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding!!.ivClose.setOnClickListener {
            Toast.makeText(context,"click",Toast.LENGTH_SHORT)
            dialog!!.dismiss()
        }
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        startAnimation()
    }

    override fun onPause() {
        super.onPause()
        binding!!.ivLoading.clearAnimation()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The back key and both close images all end in a dismissal that reaches this callback, so
        // the listener is notified on each of those paths.
        if (mOnDismissListener != null){
            mOnDismissListener?.onDismiss(dialog)
        }
    }


    /**
     * One turn about the view's centre (0.5 of its own width and height) takes 700 ms. With a
     * linear interpolator and infinite repeats, the image spins at a steady rate until onPause
     * clears it.
     */
    fun startAnimation(){
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 700
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
        binding!!.ivLoading.startAnimation(animation)
    }
}
