/*
 * Caches a buy_item row's text views and forwards its clicks to BuyAdapter.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R

class BuyAdapterMyHolder(itemView: View, buyAdapter: BuyAdapter) :
    RecyclerView.ViewHolder(itemView) {
    var cardType: TextView = itemView.findViewById(R.id.card_type)
    var cardMoney: TextView = itemView.findViewById(R.id.card_money)
    var origMoney: TextView = itemView.findViewById(R.id.orig_money)
    var hitTag: TextView = itemView.findViewById(R.id.hit_tag)

    init {
        // Reads the adapter's listener at click time, so a listener set later still receives
        // clicks, and with none set the click is ignored.
        itemView.setOnClickListener { buyAdapter.onReclerViewClickListener?.onClick(adapterPosition) }
    }
}
