/*
 * Holds the name and icon views of an entry row, found once at creation. It forwards taps anywhere
 * on the row to UseAdapter's listener, passing the row's absolute adapter position.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.R

/*
* title card url 链接栏
* */
class UseAdapterItem_Title_Url(var itemView: View, var useAdapter: UseAdapter) :
    RecyclerView.ViewHolder(itemView) {
    var name: TextView
    var image: ImageView
    init {
        image= itemView.findViewById<ImageView>(R.id.image)
        name= itemView.findViewById<TextView>(com.aiguo.acgdareturnliapp.R.id.name)

        itemView.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                if (useAdapter.onReclerViewClickListener != null) {
                    // The position can be RecyclerView.NO_POSITION, which is -1, if the row is
                    // tapped while it is being removed.
                    useAdapter.onReclerViewClickListener?.onClick(absoluteAdapterPosition)
                }
            }

        })
    }

}
