/*
 * Lists purchasable region packages in a RecyclerView, styling each card by its isSelect flag and
 * showing its price and description in dollars or yuan according to isUSDPay. onCreateViewHolder
 * captures the Context that binding uses for colours and dimensions, and each holder passes the
 * clicked position to the listener stored here.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BuyRegionBean
import com.weldeno.flygonetwork.inter.OnReclerViewClickListener
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.toYUAN

class BuyAdapter(var buyRegionList: ArrayList<BuyRegionBean>) :
    RecyclerView.Adapter<BuyAdapterMyHolder>() {

    /**
     * Set on every onCreateViewHolder call; onBindViewHolder can read it because RecyclerView
     * creates a holder before binding it.
     */
    lateinit var context : Context
    /**
     * Read only while binding, so after it changes the adapter must be notified before visible
     * cards switch currency.
     */
    var isUSDPay = false
    var onReclerViewClickListener: OnReclerViewClickListener? = null
    fun setOnReclerViewClickListener1(onReclerViewClickListener: OnReclerViewClickListener) {
        this.onReclerViewClickListener = onReclerViewClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyAdapterMyHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.buy_item, parent, false)
        return BuyAdapterMyHolder(view,this)
    }

    override fun onBindViewHolder(holder: BuyAdapterMyHolder, position: Int) {
        var bean = buyRegionList[position]
        val dimensionDp = ViewLayoutUtils.getDimensionDp(context, R.dimen.dp_8)
        // Both branches pass the same transparent colour and 8dp dimension; only the second colour
        // differs between selected and unselected cards.
        if (bean.isSelect) {
            ViewColorUtils.setShapeStoreBg(
                holder.itemView,
                ContextCompat.getColor(context, R.color.transparent),
                ContextCompat.getColor(context, R.color.color_ff6d5a), dimensionDp
            )
        } else {
            ViewColorUtils.setShapeStoreBg(
                holder.itemView,
                ContextCompat.getColor(context, R.color.transparent),
                ContextCompat.getColor(context, R.color.color_E2E3EA), dimensionDp
            )
        }
        // The currency symbol is always the first character, which is why the span below covers
        // range 0 to 1; for example, isUSDPay true gives "$" followed by toYUAN of the dollar
        // price.
        val money = if (isUSDPay){
           "$"  + toYUAN(bean.discountUSDPrice)
        }else{
            "￥"  + toYUAN(bean.discountPrice)
        }
        holder.cardMoney.text = StringUtils.setSpanTextSize(
            money, 0, 1, 30
        )
        val desc = if (isUSDPay){
            bean.usdDescription
        }else{
            bean.description
        }

        holder.origMoney.text = StringUtils.isEmpty(desc)
        holder.cardType.text = bean.name
        // INVISIBLE rather than GONE keeps the tag's space in the layout when a bean has no tag.
        if (TextUtils.isEmpty(bean.tag)) {
            holder.hitTag.visibility = View.INVISIBLE
        } else {
            holder.hitTag.visibility = View.VISIBLE
            holder.hitTag.text = bean.tag
        }

    }

    override fun getItemCount(): Int {
        return buyRegionList.size
    }
}
