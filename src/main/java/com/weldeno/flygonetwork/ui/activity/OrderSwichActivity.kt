/*
 * Checkout screen for a price package. It shows the package name and price from the launching
 * intent and lets the user pick a line and a coupon in child activities. It then starts
 * OrderPayActivity with those choices. The prices are read lazily from extras and copied into
 * payPrice and payUsdPrice; the coupon result rewrites these, and the submit button forwards them.
 * initData asks the server for an upgrade hint and for the coupon list, whose usable count fills
 * the coupon row until a coupon is picked. Child results return through onActivityResult, keyed by
 * REQUESTCODE for the line and REQUESTCODE_COUPON for the coupon.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.Coupon
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.utils.DateUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.toYUANFormat
import java.text.ParseException
import java.util.ArrayList

class OrderSwichActivity : BaseActivity() {
    /**
     * Extras are read only on first access, and missing ones fall back to 0, false or an empty
     * string. originPrice and usdPrice stay the undiscounted amounts that every coupon calculation
     * starts from.
     */
    val originPrice by lazy { intent.getFloatExtra("price", 0.0f) }
    val usdPrice by lazy { intent.getFloatExtra("usdPrice", 0.0f) }
    val id by lazy { intent.getIntExtra("id", 0) }
    val symbol by lazy { intent.getStringExtra("symbol") ?: "" }
    val isUSDPay by lazy { intent.getBooleanExtra("isUSDPay", false) }

    /**
     * Amount actually charged. It is set from the original prices in initView, replaced when a
     * coupon is applied, then floored at zero.
     */
    var payPrice = 0.0f
    var payUsdPrice = 0.0f
    lateinit var submit: TextView
    /**
     * These request codes tell the line-picker result apart from the coupon-picker result in
     * onActivityResult.
     */
    val REQUESTCODE = 10011
    val REQUESTCODE_COUPON = 10012
    /**
     * Empty means no line has been chosen yet, and submit refuses to continue until the line
     * picker returns an id. couponId likewise stays empty while no coupon is picked.
     */
    var checkedLineID = ""
    var couponId = ""
    override fun initData() {
        getCouponList()
        // Asks the server for a value for this package id. Only a 200 code with a positive value
        // updates upgrade_hit; failures are ignored, so the hint keeps its laid-out text.
        NetUtil.upgrade(id, object : HttpCallBack<BaseResponse<Int>> {
            override fun onResponse(response: BaseResponse<Int>?) {
                if (response != null && response.code == "200") {
                    if ((response.data) <= 0) return
                    // Splits the value into whole groups of 24 and the remainder, e.g. 50 gives dd
                    // = 2 and hh = 2, which fill the two format slots.
                    val dd = response.data / 24
                    val hh = response.data % 24
                    findViewById<TextView>(R.id.upgrade_hit).text =
                        String.format(
                            LanguageUtils.getLanguageString(R.string.app_order_swich_zhesuan),
                            dd,
                            hh
                        )
                }
            }

            override fun onFailure(code: Int, message: String?) {}
        })
    }

    override fun getLayout(): Int = R.layout.activity_order_swich
    override fun initView() {
        findViewById<TextView>(R.id.comm_title).text =
            LanguageUtils.getLanguageString(R.string.app_order_swich_order_jiesuan)
        findViewById<TextView>(R.id.combo_name).text = intent.getStringExtra("name")
        payPrice = originPrice
        payUsdPrice = usdPrice
        val showPrice = if (isUSDPay) {
            "$${toYUANFormat(payUsdPrice)}"
        } else {
            "\uffe5${toYUANFormat(payPrice)}"
        }
        findViewById<TextView>(R.id.combo_money).text = showPrice

        val showMoney = if (isUSDPay) {
            "$${toYUANFormat(payUsdPrice)}"
        } else {
            "\uffe5${toYUANFormat(payPrice)}"
        }
        val showTotal = if (isUSDPay) {
            "$${toYUANFormat(payUsdPrice)}"
        } else {
            "\uffe5${toYUANFormat(payPrice)}"
        }
        findViewById<TextView>(R.id.commodity_money).text = showMoney
        // The label and amount are concatenated and passed to StringUtils.setSpanTextSize with
        // fixed arguments. The same call is repeated after a coupon, so both renderings match.
        findViewById<TextView>(R.id.total_money).text = StringUtils.setSpanTextSize(
            LanguageUtils.getLanguageString(R.string.app_order_swich_order_total) + showTotal,
            2,
            4,
            30
        )
        submit = findViewById(R.id.submit)
        ViewColorUtils.setShapeSolidBg(
            submit,
            ContextCompat.getColor(this@OrderSwichActivity, R.color.color_ff6d5a),
            ViewLayoutUtils.getDimensionDp(this@OrderSwichActivity, R.dimen.dp_180)
        )
        submit.setOnClickListener {
            // An order cannot be paid without a line, so a toast is shown instead of navigating.
            if (checkedLineID.isEmpty()) {
                ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_order_swich_line))
                return@setOnClickListener
            }
            val intent = Intent(this@OrderSwichActivity, OrderPayActivity::class.java)
            // Forwards the current, possibly discounted, prices as Int, together with the package
            // id, the chosen line and the coupon id.
            intent.putExtra("price", payPrice.toInt())
            intent.putExtra("usdPrice", payUsdPrice.toInt())
            intent.putExtra("symbol", symbol)
            intent.putExtra("pricePackageId", id)
            intent.putExtra("regionConfigId", checkedLineID)
            intent.putExtra("couponId", couponId)
            intent.putExtra("isUSDPay", isUSDPay)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.line_name).setOnClickListener {
            val intent = Intent(this, SwichLineActivity::class.java)
            intent.apply {
                putExtra("symbol", symbol)
                // Passing the current id lets the picker mark the existing choice; the result
                // comes back with resultCode 100.
                putExtra("checkedId", checkedLineID)
            }
            startActivityForResult(intent, REQUESTCODE)
        }

        findViewById<CardView>(R.id.coupon_card).setOnClickListener {
            val intent = Intent(this, CouponActivity::class.java)
            // The coupon picker gets the undiscounted price, so its filtering ignores any coupon
            // already applied.
            intent.putExtra("price", originPrice)
            startActivityForResult(intent, REQUESTCODE_COUPON)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Prices are recomputed from originPrice and usdPrice, so choosing a second coupon
        // replaces the first instead of compounding on it.
        if (requestCode == REQUESTCODE_COUPON && resultCode == RESULT_OK) {
            if (data == null) return
            val coupon = data.getSerializableExtra("coupon") as Coupon
            val couponDTO = coupon.couponDTO
            val couponPackageBean = coupon.couponPackageBean
            if (couponDTO == null || couponPackageBean == null) return
            // couponId is stored before the empty check. An empty id therefore clears couponId but
            // leaves the prices and labels as they were.
            couponId = couponDTO.id
            if (couponId.isNotEmpty()) {
                val discountValue = couponPackageBean.discountValue
                val discountUSDValue = couponPackageBean.discountUSDValue
                when {
                    // Type 1 is a percentage: with originPrice 200 and discountValue 80, payPrice
                    // becomes 160 and the row shows the 40 saved. Any type other than 1 or 2
                    // leaves the prices unchanged.
                    couponPackageBean.type == "1" -> {
                        payPrice = originPrice * discountValue / 100
                        payUsdPrice = usdPrice * discountUSDValue / 100
                        val availToDecrease = if (isUSDPay) {
                            "-$${toYUANFormat(usdPrice - payUsdPrice)}"
                        } else {
                            "-\uffe5${toYUANFormat(originPrice - payPrice)}"
                        }
                        findViewById<TextView>(R.id.tv_can_use_coupon).text = availToDecrease
                    }

                    // Type 2 subtracts a fixed amount: 200 minus 30 gives 170, and the row shows
                    // the 30 itself.
                    couponPackageBean.type == "2" -> {
                        payPrice = originPrice - discountValue
                        payUsdPrice = usdPrice - discountUSDValue
                        val availToDecrease = if (isUSDPay) {
                            "-$${toYUANFormat(discountUSDValue)}"
                        } else {
                            "-\uffe5${toYUANFormat(discountValue)}"
                        }
                        findViewById<TextView>(R.id.tv_can_use_coupon).text = availToDecrease
                    }
                }
                // A fixed discount larger than the price would go negative, e.g. 20 - 30 = -10, so
                // both prices are floored at 0.
                if (payPrice <= 0.0f) {
                    payPrice = 0.0f
                }
                if (payUsdPrice <= 0.0f) {
                    payUsdPrice = 0.0f
                }
                // Red marks an applied coupon, in contrast to the grey used for the
                // available-count text.
                findViewById<TextView>(R.id.tv_can_use_coupon).setTextColor(Color.parseColor("#FF6D5A"))
                val showPrice = if (isUSDPay) {
                    "$${toYUANFormat(payUsdPrice)}"
                } else {
                    "\uffe5${toYUANFormat(payPrice)}"
                }
                val showTotal = if (isUSDPay) {
                    "$${toYUANFormat(payUsdPrice)}"
                } else {
                    "\uffe5${toYUANFormat(payPrice)}"
                }
                findViewById<TextView>(R.id.commodity_money).text = showPrice
                findViewById<TextView>(R.id.total_money).text = StringUtils.setSpanTextSize(
                    LanguageUtils.getLanguageString(R.string.app_order_swich_order_total) + showTotal,
                    2,
                    4,
                    30
                )
            }
        }
        // The line picker signals success with resultCode 100 rather than RESULT_OK. A missing id
        // resets checkedLineID to empty, which blocks submit again.
        if (requestCode == REQUESTCODE && resultCode == 100) {//切换线路回调结果
            val line_name = data?.getStringExtra("line_name")
            checkedLineID = data?.getStringExtra("id") ?: ""
            val lienText =
                line_name + " " + LanguageUtils.getLanguageString(R.string.app_order_swich)
            findViewById<TextView>(R.id.line_name).setTextColor(ContextCompat.getColor(this, R.color.black))
            // Colours the text from the first space to the end, which covers the appended label. A
            // space inside the line name would move that start earlier.
            val firstSpaceIndex = lienText.indexOf(" ")
            if (firstSpaceIndex >= 0 && lienText.length > firstSpaceIndex) {
                findViewById<TextView>(R.id.line_name).text = StringUtils.setSpanColor(
                    lienText, firstSpaceIndex, lienText.length,
                    ContextCompat.getColor(this, R.color.color_4270FE)
                )
            } else {
                findViewById<TextView>(R.id.line_name).text = lienText
            }
        }
    }

    /**
     * A null response is ignored. A non-200 code shows the server message, and a failure shows a
     * toast with the error message; in both cases the coupon row keeps its laid-out text.
     */
    fun getCouponList() {
        NetUtil.getCoupons(object : HttpCallBack<BaseResponse<ArrayList<Coupon>>> {
            override fun onResponse(response: BaseResponse<ArrayList<Coupon>>?) {
                if (response != null) {
                    if (response.code == "200") {
                        findCanUseCoupon(response.data)
                    } else
                        ToastUtils.show(response.message)
                }
            }

            override fun onFailure(code: Int, message: String?) {
                ToastUtils.show("优惠券获取失败" + message)
            }

        })
    }

    /**
     * Only counts coupons, without applying any, to summarize how many could be used on this
     * order.
     */
    private fun findCanUseCoupon(data: ArrayList<Coupon>) {
        // unused, not yet expired coupons that apply to the original price
        var usableCouponCount = data.count { coupon ->
            coupon.couponDTO.used_flag == "0" && (try {
                (DateUtils.sdf.parse(coupon.couponDTO.dueTime)?.time ?: 0L)
            } catch (e: ParseException) {
                // A dueTime that fails to parse, or parses to null, becomes 0, so such a coupon
                // counts as expired.
                0L
            }) >= System.currentTimeMillis() && coupon.isCanUse(originPrice)
        }
        // Shows the count with a localized suffix, or a no-coupon string when nothing qualifies.
        // Grey colour is applied either way.
        if (usableCouponCount > 0) {
            findViewById<TextView>(R.id.tv_can_use_coupon).text =
                "$usableCouponCount" + LanguageUtils.getLanguageString(R.string.app_order_swich_keyong)
        } else {
            findViewById<TextView>(R.id.tv_can_use_coupon).text =
                LanguageUtils.getLanguageString(R.string.app_order_swich_no)
        }
        findViewById<TextView>(R.id.tv_can_use_coupon).setTextColor(Color.parseColor("#999999"))
    }
}
