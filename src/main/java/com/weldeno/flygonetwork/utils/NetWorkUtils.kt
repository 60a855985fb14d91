package com.weldeno.flygonetwork.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {
    /** True when the device has a connected network. */
    fun isNetWorkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
