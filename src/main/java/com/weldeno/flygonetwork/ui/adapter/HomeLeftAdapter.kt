/*
 * Shows HomeLeftBean entries as icon-and-name rows and reports row clicks by position to an
 * optional listener. onCreateViewHolder stores the parent's Context and inflates home_left_item.
 * Each holder keeps a reference to this adapter, so its click handler reads whichever listener is
 * set at click time.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.HomeLeftBean
import com.weldeno.flygonetwork.inter.OnReclerViewClickListener

class HomeLeftAdapter (var homeLeftList: List<HomeLeftBean>) :
    RecyclerView.Adapter<HomeLeftAdapter.HomeLeftHolder>() {

    lateinit var context: Context
    var onReclerViewClickListener: OnReclerViewClickListener? = null
    fun setOnReclerViewClickListener1(onReclerViewClickListener: OnReclerViewClickListener) {
        this.onReclerViewClickListener = onReclerViewClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeLeftHolder {
        context = parent.context
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_left_item, parent, false)
        return HomeLeftHolder(this, view)
    }

    override fun onBindViewHolder(holder: HomeLeftHolder, position: Int) {
        // Inside apply, res and name refer to the bean's properties, so holder.name has to be
        // written out in full to reach the view.
        homeLeftList[position].apply {
            holder.icon.setImageResource(res)
            holder.name.text = name
        }
    }

    override fun getItemCount(): Int {
        return homeLeftList.size
    }


    class HomeLeftHolder(homeLeftAdapter: HomeLeftAdapter, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.image_icon)
        var name: TextView = itemView.findViewById(com.aiguo.acgdareturnliapp.R.id.name)

        init {
            // With no listener set the click does nothing. The position passed is the holder's
            // adapter position at the moment of the click.
            itemView.setOnClickListener {
                homeLeftAdapter.onReclerViewClickListener?.onClick(
                    adapterPosition
                )
            }
        }
    }
}
