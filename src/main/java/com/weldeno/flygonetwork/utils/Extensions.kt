package com.weldeno.flygonetwork.utils

import android.content.res.Resources
import android.util.TypedValue
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.math.BigDecimal
import java.util.Locale
import unnamed.HintDialog

/** dp to pixels, e.g. 400.dp. */
val Int.dp: Int
    @JvmName("intDp") get() = getDp(this)

fun getDp(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), Resources.getSystem().displayMetrics).toInt()

fun getSp(value: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), Resources.getSystem().displayMetrics).toInt()

/** Cents to yuan without needless zeros: 1990 gives "19.9", 2000 gives "20". */
fun toYUAN(cents: Number): String =
    BigDecimal(cents.toString()).movePointLeft(2).stripTrailingZeros().toPlainString()

/** Cents to yuan with two decimals: 1990 gives "19.90". */
fun toYUANFormat(cents: Number): String = String.format(Locale.US, "%.2f", cents.toDouble() / 100)

/**
 * Shows a HintDialog with content. Two buttons: cancelText (default cancel) closes it,
 * confirmText (default confirm) runs onConfirmClickListener. With isSingle one button runs it,
 * labelled confirmText, else cancelText, else confirm. A cancelable dialog closes after the
 * action; one with cancele false stays until the action closes it.
 */
fun FragmentManager.confirmHandle(
    content: String?,
    cancelText: String? = null,
    confirmText: String? = null,
    title: String = "",
    isSingle: Boolean = false,
    isCommon: Boolean = true,
    canceledOnTouchOutside: Boolean = false,
    cancele: Boolean = true,
    onConfirmClickListener: (HintDialog) -> Unit
) {
    val dialog = HintDialog(content = content, title = title, isOneButton = isSingle, isCommon = isCommon)
    if (isSingle) {
        dialog.rightText = confirmText ?: cancelText ?: dialog.rightText
    } else {
        cancelText?.let { dialog.leftText = it }
        confirmText?.let { dialog.rightText = it }
    }
    dialog.rightClickListener = {
        onConfirmClickListener(it)
        if (cancele) it.dismiss()
    }
    dialog.isCancelable = cancele
    dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) dialog.dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside && cancele)
    })
    dialog.show(this)
}
