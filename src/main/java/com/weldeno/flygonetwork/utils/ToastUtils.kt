package com.weldeno.flygonetwork.utils

import android.view.Gravity
import android.widget.Toast
import com.weldeno.flygonetwork.ShadowsocksApplication

/**
 * Toasts on the application context, so they can be shown from any screen or callback.
 */
object ToastUtils {
    fun show(msg: CharSequence?) {
        Toast.makeText(ShadowsocksApplication.app, msg, Toast.LENGTH_LONG).show()
    }

    fun showShort(msg: CharSequence?) {
        Toast.makeText(ShadowsocksApplication.app, msg, Toast.LENGTH_SHORT).show()
    }

    fun showCenter(msg: CharSequence?) {
        val toast = Toast.makeText(ShadowsocksApplication.app, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
