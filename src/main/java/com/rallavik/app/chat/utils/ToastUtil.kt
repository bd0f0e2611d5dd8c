/*
 * Shows a short toast, and does nothing when the context is null or the message is null or empty.
 */
package com.rallavik.app.chat.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    @JvmStatic
    fun shortToast(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
