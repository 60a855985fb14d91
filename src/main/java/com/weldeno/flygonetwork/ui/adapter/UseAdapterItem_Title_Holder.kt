/*
 * Holds the title view of a section header row, found once when the holder is created.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aiguo.acgdareturnliapp.R

/*
* title card 标题栏
* */
class UseAdapterItem_Title_Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: TextView

    init {
        title= itemView.findViewById<TextView>(R.id.comm_title)
    }
}
