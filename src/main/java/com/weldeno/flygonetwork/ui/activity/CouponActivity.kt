/*
 * Shows the user's coupons split into unused, used and expired tabs, and can hand one chosen
 * coupon back to the screen that opened it. initView styles the three tab views, attaches the
 * adapter and calls getData, which asks NetUtil.getCoupons for the coupons. A "200" reply refills
 * allList, and processList sorts each coupon into one of three lists before findStateList shows
 * the list matching mCurrState. Tab clicks set mCurrState and call findStateList again. When item
 * clicks are enabled, tapping an unused coupon that fits the order price sets RESULT_OK with the
 * coupon and closes the screen.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.Coupon
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.adapter.CouponAdapter
import com.weldeno.flygonetwork.utils.DateUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.getDp
import java.text.ParseException
import java.util.ArrayList
import unnamed.EmptyView

class CouponActivity:BaseActivity() {
    /**
     * Without a "price" extra this is -1, so the first check in the item click listener refuses
     * any coupon whose condition price is zero or more.
     */
    val orderPrice by lazy {
        intent.getFloatExtra("price",-1F)
    }
    /**
     * Defaults to true, so the selection listener is installed unless the caller passes false.
     */
    val isClickItem by lazy {
        intent.getBooleanExtra("isClickItem",true)
    }
    val mAdapter by lazy {
        CouponAdapter().apply {
            if (isClickItem) setOnItemClickListener { _, _, position ->
                val coupon = data[position]
                // Only coupons held in unUseList can be picked, so taps on used or expired entries
                // do nothing.
                if (unUseList.contains(coupon)) {

                    Log.i("zz","orderPrice:${orderPrice},conditionPrice:${coupon.couponPackageBean.conditionPrice},discountValue:${coupon.couponPackageBean.discountValue}")
                    // The order must reach the coupon's minimum spend, for example an 80 order
                    // against a 100 condition is refused here.
                    if (orderPrice < coupon.couponPackageBean.conditionPrice){
                        ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_coupon_no_use_sale))
                        return@setOnItemClickListener
                    }
                    // The discount may not exceed the order, for example a 30 order with a 50
                    // discount is refused even when the condition is met.
                    if (orderPrice < coupon.couponPackageBean.discountValue) {
                        ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_coupon_no_use_sale2))
                        return@setOnItemClickListener
                    }
                    // The chosen coupon goes back under the "coupon" key, and finish runs only
                    // after setResult so the opener receives it.
                    Intent().apply {
                        putExtra("coupon", coupon)
                    }.also {
                        setResult(RESULT_OK, it)
                        finish()
                    }
                }
            }
        }
    }
    /**
     * allList is cleared before each refill, but processList only appends to the three lists
     * below.
     */
    val allList by lazy { ArrayList<Coupon>() }
    val unUseList = ArrayList<Coupon>()
    val usedList = ArrayList<Coupon>()
    val dueList=ArrayList<Coupon>()
    // 0 = unused, 1 = used, 2 = expired
    var mCurrState = 0
    /**
     * Built on first use and shown only when the active list is empty.
     */
    val mEmptyView by lazy { EmptyView(this, R.drawable.img_no_coupon, LanguageUtils.getLanguageString(R.string.app_no_coupon), getDp(400)) }
    override fun getLayout(): Int= R.layout.activity_coupon

    override fun initData() {

    }

    override fun initView() {

        findViewById<TextView>(R.id.comm_title).text=LanguageUtils.getLanguageString(R.string.app_coupon)
        val selectColor = ContextCompat.getColor(this, R.color.color_4270FE)
        val unSelectColor = ContextCompat.getColor(this, R.color.transparent)
        val stringColor = ContextCompat.getColor(this, R.color.white)
        val roundRadiusDp = ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_16).toFloat()

        // The leading tab is rounded on its left corners and the trailing tab on its right. The
        // middle tab is given radius 0, so the three read as one segmented bar.
        val leftRadius = floatArrayOf(roundRadiusDp, roundRadiusDp, 0f, 0f, 0F, 0F, roundRadiusDp, roundRadiusDp)
        val rightRadius = floatArrayOf(0F, 0F, roundRadiusDp, roundRadiusDp, roundRadiusDp, roundRadiusDp, 0f, 0f)
        findViewById<TextView>(R.id.tv_pay).also { view ->
            ViewColorUtils.setShapeSolidRadii(view, selectColor, leftRadius)
            // Each tab handler follows the same pattern: white text and a solid fill for the
            // clicked tab, accent text and an outline for the other two, then switch the list.
            view.setOnClickListener {
                findViewById<TextView>(R.id.tv_cancel).setTextColor(selectColor)
                findViewById<TextView>(R.id.tv_un_pay).setTextColor(selectColor)
                findViewById<TextView>(R.id.tv_pay).setTextColor(stringColor)
                ViewColorUtils.setShapeSolidRadii(findViewById<TextView>(R.id.tv_pay), selectColor, leftRadius)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_cancel), unSelectColor, selectColor, rightRadius)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_un_pay), unSelectColor, selectColor, 0)
                mCurrState = 0
                findStateList()
            }
        }
        findViewById<TextView>(R.id.tv_un_pay).also { view ->
            ViewColorUtils.setShapeStoreBg(view, unSelectColor, selectColor, 0)
            view.setOnClickListener {
                findViewById<TextView>(R.id.tv_cancel).setTextColor(selectColor)
                findViewById<TextView>(R.id.tv_un_pay).setTextColor(stringColor)
                findViewById<TextView>(R.id.tv_pay).setTextColor(selectColor)
                ViewColorUtils.setShapeSolidBg(findViewById<TextView>(R.id.tv_un_pay), selectColor, 0)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_cancel), unSelectColor, selectColor, rightRadius)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_pay), unSelectColor, selectColor, leftRadius)
                mCurrState = 1
                findStateList()
            }

        }
        findViewById<TextView>(R.id.tv_cancel).also { view ->
            ViewColorUtils.setShapeStoreBg(view, unSelectColor, selectColor, rightRadius)
            view.setOnClickListener {
                findViewById<TextView>(R.id.tv_cancel).setTextColor(stringColor)
                findViewById<TextView>(R.id.tv_un_pay).setTextColor(selectColor)
                findViewById<TextView>(R.id.tv_pay).setTextColor(selectColor)
                ViewColorUtils.setShapeSolidRadii(findViewById<TextView>(R.id.tv_cancel), selectColor, rightRadius)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_pay), unSelectColor, selectColor, leftRadius)
                ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_un_pay), unSelectColor, selectColor, 0)
                mCurrState = 2
                findStateList()
            }

        }
        // The adapter is attached before getData so the response has somewhere to show.
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter
        getData()
    }

    fun getData() {
        NetUtil.getCoupons(object : HttpCallBack<BaseResponse<ArrayList<Coupon>>> {
            override fun onResponse(response: BaseResponse<ArrayList<Coupon>>?) {
                // A null response is dropped without a message, leaving the lists as they were.
                if (response != null) {
                    if (response.code == "200") {
                        allList.clear()
                        allList.addAll(response.data)
                        processList()
                    } else {
                        ToastUtils.show(response.message)
                    }
                }
            }

            override fun onFailure(code: Int, message: String?) {
                ToastUtils.show("$message")
            }
        })
    }

    private fun processList() {
        // Every load returns to the unused tab, whichever tab was selected before.
        mCurrState = 0
        for (coupon: Coupon in allList) {
            // The used flag is checked first, so a coupon that is both used and past its due time
            // lands in usedList.
            if (coupon.couponDTO.used_flag == "1") {
                usedList.add(coupon)
                continue
            }
            var dueTime: Long = 0
            try {
                val date = DateUtils.sdf.parse(coupon.couponDTO.dueTime)
                if (date != null) {
                    dueTime = date.time
                }
            } catch (e: ParseException) {
                // an unparsable due time leaves the coupon counted as expired
            }
            // A due time equal to the current millisecond still counts as unused, and only
            // strictly earlier times count as expired.
            if (dueTime < System.currentTimeMillis()) {
                dueList.add(coupon)
                continue
            }
            unUseList.add(coupon)
        }
        findStateList()

    }

    /**
     * Any state other than 1 or 2 falls back to the unused list.
     */
    private fun findStateList() {
        when (mCurrState) {
            1 -> {
                mAdapter.setNewInstance(usedList)
            }

            2 -> {
                mAdapter.setNewInstance(dueList)
            }

            else -> {
                mAdapter.setNewInstance(unUseList)
            }
        }
        // The empty view is set only when the chosen list has no items.
        if (mAdapter.data.isEmpty()) {
            mAdapter.setEmptyView(mEmptyView)
        }
    }
}
