package com.weldeno.flygonetwork.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringUtils {
    /** The text for display: null shows as empty. */
    fun isEmpty(text: String?): String = text ?: ""

    /** A time in milliseconds as a date and time, e.g. "2024-05-01 12:30". */
    fun secondToTime(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(time))

    /** Colours the characters from start (inclusive) to end (exclusive). */
    fun setSpanColor(text: String, start: Int, end: Int, color: Int): SpannableString {
        val span = SpannableString(text)
        span.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /** Colours start..end and underlines lineStart..lineEnd (end indexes exclusive). */
    fun setSpanColorAndUnLine(
        text: String, start: Int, end: Int, color: Int, lineStart: Int, lineEnd: Int
    ): SpannableString {
        val span = setSpanColor(text, start, end, color)
        span.setSpan(UnderlineSpan(), lineStart, lineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /** Sizes the characters from start to end (exclusive) to size pixels. */
    fun setSpanTextSize(text: String, start: Int, end: Int, size: Int): SpannableString {
        val span = SpannableString(text)
        span.setSpan(AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /** A number sent as text; empty or not a number gives 0. */
    fun str2Float(text: String?): Float = text?.trim()?.toFloatOrNull() ?: 0f
}
