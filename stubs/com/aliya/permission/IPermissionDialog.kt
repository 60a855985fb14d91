// Stand-in for com.aliya.permission's IPermissionDialog: only the type this app names.
package com.aliya.permission

/** The dialog handed to [PermissionCallback.onConfirmClick] and [PermissionCallback.onDenyClick]. */
interface IPermissionDialog
