/*
 * Draws a row of equal-width outlined boxes and lays a transparent number field over them, so
 * focus and typing go to the field while the boxes show its text, one character each. After every
 * change to the field, all boxes are redrawn from its text. The listener is called whenever a
 * change leaves the text at full length.
 */
package com.weldeno.flygonetwork.ui.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.getDp

/**
 * Entry of a six-digit code: one box per digit over an invisible number field that takes the
 * typing. When the sixth digit is typed the listener gets the whole code.
 */
class VerificationCode @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Sets both the number of boxes and the field's length limit, so changing it changes both
     * together.
     */
    private val digits = 6
    private val boxes = ArrayList<TextView>()
    private var listener: InputCompleteListener? = null

    init {
        val row = LinearLayout(context)
        for (i in 0 until digits) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 20f
            box.setTextColor(ContextCompat.getColor(context, R.color.black))
            ViewColorUtils.setShapeStoreBg(
                box, Color.TRANSPARENT, ContextCompat.getColor(context, R.color.color_E2E3EA), getDp(5)
            )
            // Zero width with weight 1 shares the row equally; every box after the first gets an
            // 8dp gap on its left.
            row.addView(box, LinearLayout.LayoutParams(0, getDp(48), 1f).apply { if (i > 0) leftMargin = getDp(8) })
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // Typing or pasting beyond six characters is cut off by the filter, so the text never
        // outnumbers the boxes.
        input.filters = arrayOf(InputFilter.LengthFilter(digits))
        input.background = null
        // The field's own text and cursor are hidden so that only the boxes show the digits; the
        // field still covers the whole view so it receives taps.
        input.setTextColor(Color.TRANSPARENT)
        input.isCursorVisible = false
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // Boxes beyond the text length are cleared, so deleting a digit empties its box.
                boxes.forEachIndexed { i, box -> box.text = if (i < s.length) s[i].toString() else "" }
                // With no listener set, a complete code is ignored.
                if (s.length == digits) listener?.inputComplete(s.toString())
            }
        })
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setInputCompleteListener1(listener: InputCompleteListener) {
        this.listener = listener
    }
}
