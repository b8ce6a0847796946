/*
 * Gives a fragment its view by inflating the ViewBinding class named as its type argument, using
 * inflate(inflater, container, false) found by reflection. onCreate caches the arguments and the
 * host activity. Once the view exists, onViewCreated registers on EventBus when needBus() is true
 * and calls initView, and onActivityCreated then calls loadData. onDestroyView unregisters and
 * dismisses the shared loading dialog.
 */
package com.calronix.zeus.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.lanlaria.ecotrac.widget.LoadingDialog
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus

abstract class ZBaseFragment<T : ViewBinding> : Fragment() {
     lateinit var binding: T
     var bundle: Bundle? = null
     lateinit var appCompatActivity: AppCompatActivity
    protected var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // Throws ClassCastException if the host is not an AppCompatActivity. showLoading builds
        // its dialog from this activity.
        appCompatActivity = getActivity() as AppCompatActivity
    }

    fun showLoading(cancelOutSide: Boolean = true) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(appCompatActivity)
        }
        loadingDialog!!.setCanceledOnTouchOutside(cancelOutSide)
        loadingDialog!!.show()
    }

    fun disLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Returns a null view when the superclass has no type argument or inflation fails, and in
        // that case the fragment manager skips onViewCreated.
        if (javaClass.genericSuperclass is ParameterizedType) {
            try {
                val type: ParameterizedType = javaClass.genericSuperclass as ParameterizedType
                val clz: Class<T> = type.actualTypeArguments[0] as Class<T>
                val method: Method = clz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                // false keeps the root from being attached to container, because the fragment
                // manager attaches it itself.
                binding = method.invoke(null, layoutInflater, container, false) as T
                return binding.getRoot()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view and paired with unregister in onDestroyView, so a view
        // recreated from the back stack registers again only after the earlier registration was
        // removed.
        if (needBus()) {
            EventBus.getDefault().register(this)
        }
        initView()
    }

    abstract fun needBus(): Boolean
    abstract fun initView()
    abstract fun loadData()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so loadData can rely on what initView set up.
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (needBus()) {
            EventBus.getDefault().unregister(this)
        }
        disLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
