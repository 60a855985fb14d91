/*
 * Renders a list of UseBean as two kinds of rows: section titles and entries with an icon and a
 * name. getItemViewType reduces each bean's viewType to one of the two constants.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder by that
 * same type. Taps on entry rows come back through onReclerViewClickListener with the row position.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.UseBean
import com.weldeno.flygonetwork.inter.OnReclerViewClickListener
import com.weldeno.flygonetwork.utils.StringUtils

class UseAdapter(var list: List<UseBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only 0 means a title row; any other bean viewType becomes ITEM_URL.
     */
    val ITEM_TITLE = 0
    val ITEM_URL = 1
    /**
     * Null until set; entry holders read it on each tap, so setting it after rows exist still
     * takes effect.
     */
    var onReclerViewClickListener: OnReclerViewClickListener? = null
    fun setOnReclerViewClickListener1(onReclerViewClickListener: OnReclerViewClickListener) {
        this.onReclerViewClickListener = onReclerViewClickListener
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == ITEM_TITLE) {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.used_item_title, viewGroup, false)
            viewHolder = UseAdapterItem_Title_Holder(view)
        } else {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.used_item_url, viewGroup, false)
            // The holder receives this adapter so that it can reach the click listener later.
            viewHolder = UseAdapterItem_Title_Url(view, this)
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_TITLE) {
            // This cast is valid only because getItemViewType and onCreateViewHolder use the same
            // type mapping.
            val titleHolder = viewHolder as UseAdapterItem_Title_Holder
            titleHolder.title.text = StringUtils.isEmpty(list[position].name)
        } else {
            val urlHolder = viewHolder as UseAdapterItem_Title_Url

            // 标题
            urlHolder.name.text = StringUtils.isEmpty(list[position].name)
            // 图标
            urlHolder.image
                .setImageResource(list[position].res)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a bean viewType of 0 gives ITEM_TITLE, while 1 or 5 both give ITEM_URL.
        return if (list[position].viewType != ITEM_TITLE) ITEM_URL else ITEM_TITLE
    }

    override fun getItemCount(): Int {
        // The list is read directly, so changing its contents needs a matching notify call.
        return list.size
    }
}
