package com.weldeno.flygonetwork.utils

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ShadowsocksApplication

/**
 * Backgrounds drawn in code: filled or outlined rounded shapes and gradients. Radii are in
 * pixels; an array holds an x and y radius per corner, from the top left clockwise.
 */
object ViewColorUtils {
    fun getColor(colorRes: Int): Int = ContextCompat.getColor(ShadowsocksApplication.app, colorRes)

    /** Gives the view's shape background this colour, or a plain one when it has no shape. */
    fun setColor(view: View, color: Int) {
        val background = view.background
        if (background is GradientDrawable) {
            (background.mutate() as GradientDrawable).setColor(color)
        } else {
            view.setBackgroundColor(color)
        }
    }

    fun setShapeSolidBg(view: View, color: Int, radius: Int) {
        view.background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = radius.toFloat()
        }
    }

    fun setShapeSolidRadii(view: View, color: Int, radii: FloatArray) {
        view.background = GradientDrawable().apply {
            setColor(color)
            cornerRadii = radii
        }
    }

    fun setShapeSolidRadii(
        view: View, color: Int, r1: Float, r2: Float, r3: Float, r4: Float,
        r5: Float, r6: Float, r7: Float, r8: Float
    ) = setShapeSolidRadii(view, color, floatArrayOf(r1, r2, r3, r4, r5, r6, r7, r8))

    /** Fills with solidColor inside a 1dp line of strokeColor. */
    fun setShapeStoreBg(view: View, solidColor: Int, strokeColor: Int, radius: Int) {
        view.background = strokeShape(view, solidColor, strokeColor).apply { cornerRadius = radius.toFloat() }
    }

    fun setShapeStoreBg(view: View, solidColor: Int, strokeColor: Int, radii: FloatArray) {
        view.background = strokeShape(view, solidColor, strokeColor).apply { cornerRadii = radii }
    }

    /** The outlined shape with fully rounded ends. */
    fun setShapeStoreBg180(view: View, solidColor: Int, strokeColor: Int) =
        setShapeStoreBg(view, solidColor, strokeColor, view.resources.getDimensionPixelOffset(R.dimen.dp_180))

    /** A gradient through colors from left to right. */
    fun setGradientLeftToRight(view: View, colors: IntArray, radius: Int) {
        view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
            cornerRadius = radius.toFloat()
        }
    }

    private fun strokeShape(view: View, solidColor: Int, strokeColor: Int) = GradientDrawable().apply {
        setColor(solidColor)
        setStroke(maxOf(1, view.resources.displayMetrics.density.toInt()), strokeColor)
    }
}
