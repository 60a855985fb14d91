/*
 * Builds a Dialog with no title around a caller's view; the transparent window background lets
 * only the view's own background show, and the size and position come from the arguments.
 */
package com.weldeno.flygonetwork.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

object CommonDialog {
    /**
     * A dialog showing view, width by height pixels (0 wraps the content), placed by gravity
     * (0 centres it). The caller shows it.
     */
    fun createDialog(context: Context, view: View, width: Int, height: Int, gravity: Int): Dialog {
        val dialog = Dialog(context)
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Any value of 0 or below wraps the content; for example, width 600 and height 0 gives
            // 600 pixels wide and content height.
            setLayout(
                if (width > 0) width else WindowManager.LayoutParams.WRAP_CONTENT,
                if (height > 0) height else WindowManager.LayoutParams.WRAP_CONTENT
            )
            setGravity(if (gravity != 0) gravity else Gravity.CENTER)
        }
        return dialog
    }
}
