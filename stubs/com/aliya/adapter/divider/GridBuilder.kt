// Stand-in for com.aliya.adapter's divider.GridBuilder: only the members this app calls.
package com.aliya.adapter.divider

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Builds a decoration that spaces the cells of a GridLayoutManager by [setSpace] dp. */
class GridBuilder(private val context: Context) {
    private var space = 0f
    private var includeEdge = false

    fun setSpace(space: Float) = apply { this.space = space }

    /** Whether the outer edges of the grid get the space too. */
    fun setIncludeEdge(includeEdge: Boolean) = apply { this.includeEdge = includeEdge }

    fun build(): RecyclerView.ItemDecoration {
        val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, context.resources.displayMetrics).toInt()
        val includeEdge = includeEdge
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val manager = parent.layoutManager as GridLayoutManager
                val params = view.layoutParams as GridLayoutManager.LayoutParams
                val spans = manager.spanCount
                val column = params.spanIndex
                val end = column + params.spanSize
                val row = manager.spanSizeLookup.getSpanGroupIndex(params.viewLayoutPosition, spans)
                if (includeEdge) {
                    outRect.set(space - column * space / spans, if (row == 0) space else 0, end * space / spans, space)
                } else {
                    outRect.set(column * space / spans, if (row > 0) space else 0, space - end * space / spans, 0)
                }
            }
        }
    }
}
