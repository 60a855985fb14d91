package com.weldeno.flygonetwork.utils

import android.content.Context
import android.content.res.Resources

/**
 * Sizes of the screen and dp / sp conversions to pixels.
 */
object AppUtils {
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    fun dip2px(context: Context, dpValue: Int): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, spValue: Float): Int =
        (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /** Width of the screen the context shows on, in pixels. */
    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
