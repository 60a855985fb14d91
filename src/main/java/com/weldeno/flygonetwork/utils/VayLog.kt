/*
 * Writes error-level messages to the Android log under the caller's tag.
 */
package com.weldeno.flygonetwork.utils

import android.util.Log

object VayLog {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
