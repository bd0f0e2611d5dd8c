/*
 * Detects whether the QQ client app is installed on the device.
 */
package com.rallavik.app.common.utils

import android.content.Context

object PackageUtil {
    fun isQQClientAvailable(context: Context): Boolean {
        val packages = context.packageManager.getInstalledPackages(0)
        // The ?. call covers a null package list, which falls through to false; otherwise the
        // first matching name returns true.
        packages?.forEach {
            if (it.packageName == "com.tencent.mobileqq") {
                return true
            }
        }
        return false
    }
}
