/*
 * Binds each HistoryOrder into an item_order row showing a shortened order number, the package
 * name, the creation time and three prices. The pay channel decides the currency: channel "4"
 * shows dollar values and any other channel shows yuan.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.HistoryOrder
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.toYUANFormat

class OrderAdapter : BaseQuickAdapter<HistoryOrder, BaseViewHolder>(R.layout.item_order) {

    override fun convert(holder: BaseViewHolder, item: HistoryOrder) {
        // Only the first 10 characters are shown: a 16-character tradeNo keeps its first 10, and a
        // shorter one is shown whole.
        val orderNum =
            if (item.billingDTO.tradeNo.length > 10) item.billingDTO.tradeNo.substring(0, 10)
            else item.billingDTO.tradeNo
        holder.setText(R.id.tv_order_num, LanguageUtils.getLanguageString(R.string.app_order_number_hint) + orderNum)
        holder.setText(R.id.tv_name, item.pricePackageDTO.name)
        holder.setText(R.id.tv_date, item.billingDTO.createdTime)
       if (TextUtils.equals("4",item.billingDTO.payChannel)){
           // Package and total prices both show the package's discounted price, while the paid
           // price comes from the billing totalPrices string converted by str2Float.
           holder.setText(R.id.tv_pack_price, "$" + toYUANFormat(item.pricePackageDTO.discountUSDPrice))
           holder.setText(R.id.tv_total_price, "$ " + toYUANFormat(item.pricePackageDTO.discountUSDPrice))
           holder.setText(R.id.tv_pay_price, "$ " + toYUANFormat(StringUtils.str2Float(item.billingDTO.totalPrices)))
       }else{
           holder.setText(R.id.tv_pack_price, "¥" + toYUANFormat(item.pricePackageDTO.discountPrice))
           holder.setText(R.id.tv_total_price, "¥ " + toYUANFormat(item.pricePackageDTO.discountPrice))
           holder.setText(R.id.tv_pay_price, "¥ " + toYUANFormat(StringUtils.str2Float(item.billingDTO.totalPrices)))
       }

    }

}
