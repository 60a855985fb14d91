/*
 * Shows the user's history orders in one list, filtered by three tabs for paid, unpaid and
 * cancelled orders. initView styles the tabs, attaches the adapter with a first empty view and
 * starts getData. A successful response refills allList, and processList sorts it by billing
 * status into the three per-state lists. findStateList then gives the adapter the list chosen by
 * mCurrState, which the tab click handlers also set before calling it.
 */
package com.weldeno.flygonetwork.ui.activity

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.HistoryOrder
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.adapter.OrderAdapter
import com.weldeno.flygonetwork.utils.dp
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

import unnamed.EmptyView

class HistoryOrderActivity : BaseActivity(){
    override fun getLayout(): Int {
        return R.layout.activity_order
    }
    /**
     * Selected tab: 0 paid, 1 unpaid, 2 cancelled; findStateList treats any other value as paid.
     */
    var mCurrState : Int = 0
    /**
     * Holds the latest server result; it is cleared and refilled on each successful fetch before
     * being split.
     */
    val allList : ArrayList<HistoryOrder> by lazy { ArrayList() }
    val payList : ArrayList<HistoryOrder> = ArrayList()
    val unPayList : ArrayList<HistoryOrder> = ArrayList()
    val cancelList : ArrayList<HistoryOrder> = ArrayList()
    val mAdapter by lazy {OrderAdapter()}
    /**
     * Empty view for a tab with no orders, with the no-order image, the empty message and a 400.dp
     * size. It is created on first use, once findStateList finds the selected list empty.
     */
    val mEmptyView by lazy { EmptyView(this,R.drawable.img_no_order,LanguageUtils.getLanguageString(R.string.app_history_order_empty),400.dp) }
    override fun initView() {
        findViewById<TextView>(R.id.comm_title).text = LanguageUtils.getLanguageString(R.string.app_history_order_title)
        val color_0494fe = ContextCompat.getColor(this, R.color.color_0494fe)
        val color_trans = ContextCompat.getColor(this, R.color.transparent)
        val white = ContextCompat.getColor(this, R.color.white)
        // Corner radius in dp, shared by the outer tabs' rounded ends.
        val dimensionDp = ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_16).toFloat()
        // Eight radii, one x/y pair per corner. Only the first and last pairs are set here, and
        // only the middle four in rightRadius, so the two outer tabs round opposite ends.
        val leftRadius = floatArrayOf(dimensionDp, dimensionDp, 0f, 0f, 0f, 0f, dimensionDp, dimensionDp)
        val rightRadius = floatArrayOf(0f, 0f, dimensionDp, dimensionDp, dimensionDp, dimensionDp, 0f, 0f)

        ViewColorUtils.setShapeSolidRadii(findViewById<TextView>(R.id.tv_pay),color_0494fe,leftRadius)
        ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_un_pay),color_trans,color_0494fe,0)
        ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_cancel),color_trans,color_0494fe,rightRadius)

        // Every tab handler follows one pattern: its tab gets white text and a solid blue fill,
        // and the other two get blue text and the transparent and blue background. The middle tab
        // always uses radius 0, so only the outer tabs show rounded corners.
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            findViewById<TextView>(R.id.tv_cancel).setTextColor(color_0494fe)
            findViewById<TextView>(R.id.tv_un_pay).setTextColor(color_0494fe)
            findViewById<TextView>(R.id.tv_pay).setTextColor(white)
            ViewColorUtils.setShapeSolidRadii(findViewById<TextView>(R.id.tv_pay),color_0494fe,leftRadius)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_cancel),color_trans,color_0494fe,rightRadius)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_un_pay),color_trans,color_0494fe,0)
            mCurrState = 0
            findStateList()
        }
        findViewById<TextView>(R.id.tv_un_pay).setOnClickListener {
            findViewById<TextView>(R.id.tv_cancel).setTextColor(color_0494fe)
            findViewById<TextView>(R.id.tv_un_pay).setTextColor(white)
            findViewById<TextView>(R.id.tv_pay).setTextColor(color_0494fe)
            ViewColorUtils.setShapeSolidBg(findViewById<TextView>(R.id.tv_un_pay),color_0494fe,0)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_cancel),color_trans,color_0494fe,rightRadius)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_pay),color_trans,color_0494fe,leftRadius)
            mCurrState = 1
            findStateList()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            findViewById<TextView>(R.id.tv_cancel).setTextColor(white)
            findViewById<TextView>(R.id.tv_un_pay).setTextColor(color_0494fe)
            findViewById<TextView>(R.id.tv_pay).setTextColor(color_0494fe)
            ViewColorUtils.setShapeSolidRadii(findViewById<TextView>(R.id.tv_cancel),color_0494fe,rightRadius)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_pay),color_trans,color_0494fe,leftRadius)
            ViewColorUtils.setShapeStoreBg(findViewById<TextView>(R.id.tv_un_pay),color_trans,color_0494fe,0)
            mCurrState = 2
            findStateList()
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Initial empty view, shown until data arrives. findStateList replaces it with mEmptyView
        // only when the selected list turns out empty.
        mAdapter.setEmptyView(EmptyView(this, desc = LanguageUtils.getLanguageString(R.string.app_history_order_empty_hit)))
        // Called last so that the adapter and empty view are already attached when the callback
        // updates them.
        getData()
    }

    override fun initData() {
    }

    fun getData(){
        NetUtil.getHistoryOrder(object : HttpCallBack<BaseResponse<ArrayList<HistoryOrder>>> {
            override fun onResponse(response: BaseResponse<ArrayList<HistoryOrder>>?) {
                // A null response is ignored, with no toast and no change to the list.
                response?.apply {
                    // Only code "200" is treated as success; otherwise the server's message is
                    // shown and the current lists stay as they are.
                    if(response.code == "200"){
                        allList.clear()
                        allList.addAll(response.data)
                        processList()
                    } else {
                        ToastUtils.show(response.message)
                    }
                }
            }

            override fun onFailure(code: Int, message: String) {
                // The network error message is appended to a fixed failure prefix.
                ToastUtils.show("获取历史订单失败" + message)
            }

        })
    }

    private fun processList(){
        // After each fetch the paid list is selected, whichever tab was chosen before.
        mCurrState = 0
        // Billing status: "1" unpaid, "2" paid, "4" cancelled
        allList.forEach {
            // Orders with any other status stay in allList but appear under no tab.
            when (it.billingDTO.status) {
                "1" -> unPayList.add(it)
                "2" -> payList.add(it)
                "4" -> cancelList.add(it)
            }
        }
        findStateList()
    }

    private fun findStateList(){
        when(mCurrState){
            0 -> mAdapter.setNewInstance(payList)
            1 -> mAdapter.setNewInstance(unPayList)
            2 -> mAdapter.setNewInstance(cancelList)
            else -> mAdapter.setNewInstance(payList)
        }
        // For example, choosing the cancelled tab with no status "4" orders gives an empty data
        // set, so mEmptyView is shown.
        if (mAdapter.data.isEmpty())
            mAdapter.setEmptyView(mEmptyView)
    }
}
