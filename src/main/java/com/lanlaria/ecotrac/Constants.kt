package com.lanlaria.ecotrac

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object Constants {

    /**
     * Opens the app's page in system settings, where denied permissions can be granted.
     */
    @JvmStatic
    fun gotoPermission(context: Context?) {
        if (context == null) return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
