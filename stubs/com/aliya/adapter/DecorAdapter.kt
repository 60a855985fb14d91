// Stand-in for com.aliya.adapter's DecorAdapter: only the members this app calls.
package com.aliya.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the header views before the rows of the adapter it wraps. Positions are the RecyclerView's,
 * so a wrapped row's position is its own plus [headerCount]. In a grid a header takes a whole row.
 */
@Suppress("UNCHECKED_CAST")
class DecorAdapter(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val headers = ArrayList<View>()
    val headerCount get() = headers.size

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + headerCount, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                notifyItemRangeChanged(start + headerCount, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + headerCount, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + headerCount, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from + headerCount, to + headerCount)
        })
    }

    fun addHeaderView(view: View) {
        headers.add(view)
        notifyItemInserted(headers.size - 1)
    }

    override fun getItemCount() = headerCount + adapter.itemCount

    override fun getItemViewType(position: Int) =
        if (position < headerCount) HEADER_TYPE - position else adapter.getItemViewType(position - headerCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType <= HEADER_TYPE) object : RecyclerView.ViewHolder(headers[HEADER_TYPE - viewType]) {}
        else adapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= headerCount) adapter.onBindViewHolder(holder, position - headerCount)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (position < headerCount) manager.spanCount else 1
            }
        }
        adapter.onAttachedToRecyclerView(recyclerView)
    }

    private companion object {
        /** Header i has view type HEADER_TYPE - i, below any type of the wrapped adapter. */
        const val HEADER_TYPE = -1000
    }
}
