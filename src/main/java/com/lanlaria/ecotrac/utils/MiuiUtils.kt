/*
 * Detects MIUI from a system property read by reflection, and uses that to pick the NFC check and
 * the permission screen.
 */
package com.lanlaria.ecotrac.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import com.lanlaria.ecotrac.Constants

object MiuiUtils {
    // MIUI 的 NFC 权限在 AppOps 中的编号
    private const val OP_NFC = 10016

    private fun isMiui(): Boolean {
        return try {
            // Any reflection failure, such as a missing class or method, counts as not MIUI.
            val c = Class.forName("android.os.SystemProperties")
            val name = c.getMethod("get", String::class.java).invoke(null, "ro.miui.ui.version.name") as String?
            !name.isNullOrEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * MIUI 单独管理 NFC 权限；其他系统总是返回 true
     */
    @JvmStatic
    fun hasMIUINfcPermission(context: Context): Boolean {
        if (!isMiui()) return true
        return try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val check = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            // Only MODE_ALLOWED counts as granted; getCallingUid here yields this app's own uid.
            check.invoke(ops, OP_NFC, Binder.getCallingUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // Reflection failure defaults to granted, so callers proceed as on other systems.
            true
        }
    }

    /**
     * 打开 MIUI 的应用权限编辑页；其他系统打开应用详情页
     */
    @JvmStatic
    fun jumpToPermissionsEditorActivity(context: Context?) {
        if (context == null) return
        if (isMiui()) {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.putExtra("extra_pkgname", context.packageName)
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Falls through to the generic settings page when no app handles the MIUI action.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
        }
        Constants.gotoPermission(context)
    }
}
