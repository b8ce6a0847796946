package com.lanlaria.ecotrac.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.DialogLoadingBinding

/**
 * Loading indicator shown while a request runs; its content is dialog_loading.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.dialog_pop) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(DialogLoadingBinding.inflate(layoutInflater).root)
    }
}
