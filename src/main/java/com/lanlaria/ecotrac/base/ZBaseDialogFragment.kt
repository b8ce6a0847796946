/*
 * Base for dialog fragments: it copies its arguments into bundle when created and holds a
 * ClickCallback that callers set. Its show adds the fragment in its own transaction.
 */
package com.lanlaria.ecotrac.base

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class ZBaseDialogFragment : DialogFragment() {

    var bundle: Bundle? = null
    var clickCallback: ClickCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when no arguments were set before the fragment was added.
        bundle = arguments
    }


    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        // Avoids IllegalStateException when shown after state is saved, but the add can be lost on
        // restore.
        ft.commitAllowingStateLoss()
    }

    /**
     * Empty default so subclasses override only the callback they need.
     */
    open class ClickCallbackImpl:ClickCallback{

        override fun onSure() {

        }

        override fun onCancel() {

        }
    }





    interface ClickCallback {
        fun onSure()
        fun onCancel()
    }
}
