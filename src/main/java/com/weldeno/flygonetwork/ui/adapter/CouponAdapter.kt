/*
 * Binds each Coupon into an item_coupon row. The row shows a discount rate or a fixed amount, and
 * the due date, with an extra highlighted hint when that date falls within a day. It also shows a
 * badge for used or expired coupons and the spending threshold. Text colours come from the two
 * colour fields, which are set when the adapter is constructed.
 */
package com.weldeno.flygonetwork.ui.adapter

import android.graphics.Color
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.Coupon
import com.weldeno.flygonetwork.utils.DateUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.getSp
import com.weldeno.flygonetwork.utils.toYUANFormat

import java.text.ParseException

class CouponAdapter : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupon) {
    override fun convert(holder: BaseViewHolder, item: Coupon) {
        // Type "1" is a rate: discountValue is divided by 10, so 85 shows as 8.5 followed by the
        // suffix. Other types show the yuan amount, with the symbol span sized by getSp(12), and
        // the dollar amount in tv_type.
        if (TextUtils.equals(
                "1",
                item.couponPackageBean.type)
        ) {
            holder.setText(R.id.tv_money,
                (item.couponPackageBean.discountValue / 10.0).toString() + "折")
            holder.setText(R.id.tv_type, item.couponPackageBean.description)
        } else {
            holder.setText(R.id.tv_money, StringUtils.setSpanTextSize("¥" + toYUANFormat(item.couponPackageBean.discountValue), 0, 1, getSp(12)))
            holder.setText(R.id.tv_type,"$" + toYUANFormat(item.couponPackageBean.discountUSDValue))
        }
        // A due time that fails to parse, or parses to null, becomes 0. That makes the coupon
        // count as expired below and never as closing.
        val time = try {
            DateUtils.sdf.parse(item.couponDTO.dueTime)?.time ?: 0L
        } catch (e: ParseException) {
           0L
        }
        val timeLeft = time-System.currentTimeMillis()
        // Expiring within the next day
        val isClose =timeLeft in 9..86400000
        var date: CharSequence = LanguageUtils.getLanguageString(R.string.app_coupon_validity_hint) +
                item.couponDTO.dueTime
        if (isClose) {
            date = date.toString() + LanguageUtils.getLanguageString(R.string.app_coupon_onday_hint)
            // Colours the last six characters of the combined text, whatever the length of the
            // appended hint.
            date = StringUtils.setSpanColor(
                date.toString(),
                date.length - 6,
                date.length,
                Color.parseColor("#FF6D5A")
            )
        }
        // The used flag is checked first, so a used coupon shows the used badge even if it has
        // also expired.
        if ("1" == item.couponDTO.used_flag) {
            holder.setTextColor(R.id.tv_type , colorGray)
            holder.setTextColor(R.id.tv_money, colorGray)
            holder.setVisible(R.id.iv_state, true)
            holder.setImageResource(R.id.iv_state, R.drawable.ic_coupon_used)
        } else if (time < System.currentTimeMillis()) {
            holder.setTextColor(R.id.tv_type , colorGray)
            holder.setTextColor(R.id.tv_money, colorGray)
            holder.setVisible(R.id.iv_state, true)
            holder.setImageResource(R.id.iv_state, R.drawable.ic_coupon_due)
        } else {
            holder.setTextColor(R.id.tv_type , colorMoney)
            holder.setTextColor(R.id.tv_money, colorMoney)
            holder.setVisible(R.id.iv_state, false)
        }
        holder.setText(R.id.tv_time, date)
        // A zero or negative conditionPrice means there is no minimum. Otherwise the hint is
        // formatted with the yuan threshold first and then the dollar threshold.
        if (item.couponPackageBean.conditionPrice <= 0) {
            holder.setText(R.id.tv_limit, LanguageUtils.getLanguageString(R.string.app_coupon_no_threshold_hint))
        } else {
            holder.setText(R.id.tv_limit, String.format(
                LanguageUtils.getLanguageString(R.string.app_coupon_sale_hint),
                toYUANFormat(item.couponPackageBean.conditionPrice),toYUANFormat(item.couponPackageBean.conditionUSDPrice)))
        }
    }

    val colorGray = Color.parseColor("#BBBBBB")
    val colorMoney = Color.parseColor("#FF6D5A")
}
