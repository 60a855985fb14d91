/*
 * Permission callback that ignores both outcomes: denial and grant each return Unit without doing
 * anything.
 */
package com.weldeno.flygonetwork.ui.fragment

import com.aliya.permission.PermissionCallback

/**
 * 存储权限回调
 */
class StoragePermissionCallback : PermissionCallback {
    override fun onDenied(deniedPermissions: MutableList<String>, neverAskPermissions: MutableList<String>?) = Unit
    override fun onGranted(isAlready: Boolean) = Unit
}
