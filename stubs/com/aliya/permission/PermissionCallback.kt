// Stand-in for com.aliya.permission's PermissionCallback: only the members this app overrides.
package com.aliya.permission

/**
 * Outcome of [PermissionManager.request]. The app uses two shapes: onGranted/onDenied, and
 * onAllGranted/onAnyDenied with the dialog clicks. The first pair hands on to the second by default,
 * so each user overrides only the ones it needs.
 */
interface PermissionCallback {
    /** Every permission asked for is held; [isAlready] when they were all held before asking. */
    fun onGranted(isAlready: Boolean) = onAllGranted()

    fun onDenied(deniedPermissions: MutableList<String>, neverAskPermissions: MutableList<String>?) =
        onAnyDenied(deniedPermissions, neverAskPermissions ?: mutableListOf())

    fun onAllGranted() {}

    fun onAnyDenied(deniedPermissions: MutableList<String>, doNotAskAgainPermissions: MutableList<String>) {}

    fun onConfirmClick(dialog: IPermissionDialog, allGranted: Boolean) {}

    fun onDenyClick(dialog: IPermissionDialog, doNotAskAgain: Boolean) {}
}
