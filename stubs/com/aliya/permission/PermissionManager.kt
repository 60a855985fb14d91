// Stand-in for com.aliya.permission's PermissionManager: only the members this app calls.
package com.aliya.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionManager {
    private var requests = 0

    fun request(activity: Activity, callback: PermissionCallback, vararg permissions: String) =
        request(activity, callback, permissions)

    /**
     * Checks [permissions]; those not held yet are asked for through the activity, and the
     * outcome goes to [callback]: granted, or the denied ones and those the user asked never to be
     * asked again for.
     */
    @JvmName("requestArray")
    fun request(activity: Activity, callback: PermissionCallback, permissions: Array<out String>) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(true)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "com.aliya.permission#" + requests++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val denied = missing.filter { result[it] != true }.toMutableList()
            if (denied.isEmpty()) {
                callback.onGranted(false)
            } else {
                callback.onDenied(denied, denied.filter {
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }.toMutableList())
            }
        }
        launcher.launch(missing.toTypedArray())
    }
}
