/*
 * Takes a priced package from the launching Intent, lets the user pick one of three payment
 * channels, and starts payment through the matching provider. initData reads the extras and
 * chooses the starting channel. The channel rows change payChannel and refresh the shown amount.
 * creatOrder then branches: channel "3" gets a token and opens a PayPal page outside the app.
 * Channels "1" and "2" create a bill on the server, keep its billId in Commont, and hand off to
 * Alipay (payV2 on a worker thread, result back through handler) or WeChat (wxPay, whose
 * completion is seen in onResume through a static flag).
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.alipay.sdk.app.PayTask
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.alipay.PayResult
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.BillBean
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.FormatUtil
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.wxapi.WXPayEntryResultActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_order_pay.*

import org.jetbrains.anko.startActivity

class OrderPayActivity : BaseActivity() {
    val TAG = "OrderPayActivity"

    /**
     * price and usdPrice are whole numbers in hundredths of the currency unit; setPayMoney divides
     * them by 100.0 for display, and they are sent to the server or URL unchanged.
     */
    var pricePackageId = 0
    var price = 0
    lateinit var regionConfigId: String
    var usdPrice = 0
    var serveId = ""
    lateinit var api: IWXAPI
    /**
     * Channel codes used throughout: "1" Alipay, "2" WeChat, "3" PayPal; setPayMoney and
     * creatOrder both branch on this value.
     */
    var payChannel = ""
    var billType = "2"
    var couponId: String = ""
    var account = ""
    var isUSDPay: Boolean = false
    lateinit var symbol:String

    /**
     * Time in milliseconds of the last pay click that was accepted, used to drop repeated taps.
     */
    var clickCheckTime:Long = 0
    override fun initData() {
        pricePackageId = intent.getIntExtra("pricePackageId", 0)
        // Concatenating with "" makes the property non-null, but a missing extra becomes the
        // four-letter text null rather than an empty string, and that text is passed on to the
        // server or URL.
        regionConfigId = "" + intent.getStringExtra("regionConfigId")
        couponId = "" + intent.getStringExtra("couponId")
        symbol = "" + intent.getStringExtra("symbol")
        price = intent.getIntExtra("price", 0)
        usdPrice = intent.getIntExtra("usdPrice", 0)
        isUSDPay = intent.getBooleanExtra("isUSDPay", false)

        Log.e(TAG, "pricePackageId==$pricePackageId   price==$price   regionConfigId==$regionConfigId   couponId==$couponId   symbol==$symbol")
        // No app id is given here; the api is registered later in wxPay with the appid returned by
        // the server.
        api = WXAPIFactory.createWXAPI(this, null)
        // A USD order starts on the PayPal channel with its row marked; otherwise Alipay is
        // preselected.
        if (isUSDPay) {
            payChannel = "3"
            findViewById<ImageView>(R.id.ailipay_image).setImageResource(R.drawable.icon_nor_line)
            findViewById<ImageView>(R.id.wecht_image).setImageResource(R.drawable.icon_nor_line)
            findViewById<ImageView>(R.id.paypal_image).setImageResource(R.drawable.icon_select_pay)
        } else {
            payChannel = "1"
            findViewById<ImageView>(R.id.ailipay_image).setImageResource(R.drawable.icon_select_pay)
            findViewById<ImageView>(R.id.wecht_image).setImageResource(R.drawable.icon_nor_line)
            findViewById<ImageView>(R.id.paypal_image).setImageResource(R.drawable.icon_nor_line)
        }
        // Must follow the payChannel assignment, since setPayMoney chooses the currency symbol and
        // amount from it.
        setPayMoney()
    }

    override fun initView() {
        ViewColorUtils.setShapeSolidBg(
            pay,
            ContextCompat.getColor(this, R.color.color_4270FE),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_180)
        )
        ailipay_linear.setOnClickListener {
            ailipay_image.setImageResource(R.drawable.icon_select_pay)
            wecht_image.setImageResource(R.drawable.icon_nor_line)
            paypal_image.setImageResource(R.drawable.icon_nor_line)
            payChannel = "1"
            setPayMoney()
        }
        wechat_linear.setOnClickListener {
            ailipay_image.setImageResource(R.drawable.icon_nor_line)
            paypal_image.setImageResource(R.drawable.icon_nor_line)
            wecht_image.setImageResource(R.drawable.icon_select_pay)
            payChannel = "2"
            setPayMoney()
        }

        paypal_linear.setOnClickListener {
            ailipay_image.setImageResource(R.drawable.icon_nor_line)
            wecht_image.setImageResource(R.drawable.icon_nor_line)
            paypal_image.setImageResource(R.drawable.icon_select_pay)
            payChannel = "3"
            setPayMoney()
        }
        ailipay_image.setImageResource(R.drawable.icon_select_pay)
        wecht_image.setImageResource(R.drawable.icon_nor_line)
        pay.setOnClickListener {

            //为了防止频繁点击
            val time = System.currentTimeMillis()
            // Example: a tap at 5000 ms after one accepted at 4500 ms gives 500 < 1000 and is
            // ignored; clickCheckTime is not updated, so the one-second window always counts from
            // the last accepted tap.
            if ((time-clickCheckTime)<1000){
                return@setOnClickListener
            }
            clickCheckTime = time

            // Checked before creatOrder so that no bill is created on the server when WeChat
            // cannot be opened.
            if (payChannel.equals("2") && !isWeixinAvilible(this)) {
                ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_order_pay_install_wechat))
                return@setOnClickListener
            }
            creatOrder()
        }
        backtitle.text = LanguageUtils.getLanguageString(R.string.app_order_pay_pay)
    }

    private fun setPayMoney() {
        // Example: on channel "3" with usdPrice 1999 the text is "$" plus
        // FormatUtil.save2Number(19.99); on other channels price 1250 gives "￥" plus
        // FormatUtil.save2Number(12.5).
        pay_money.text =
            if (payChannel.equals("3")) "$" + FormatUtil.save2Number((usdPrice / 100.0)) else "￥" + FormatUtil.save2Number(
                (price / 100.0)
            )
    }

    /**
     * finish only marks the activity to close, so the following startActivity still runs and the
     * history screen replaces this one.
     */
    fun startHistoryOrderActivity() {
        finish()
        startActivity(Intent(this, HistoryOrderActivity::class.java))
    }

    fun creatOrder() {
        showProgress()
        // The PayPal path creates no bill here; the token, both prices and the ids travel in the
        // query string to the Commont.PAYPAL page, and nothing is reported back through
        // payResult2.
        if (payChannel.equals("3")) {//paypal
            NetUtil.getH5Token(object : HttpCallBack<BaseResponse<String>> {
                override fun onResponse(response: BaseResponse<String>) {
                    dismissProgress()
                    var accessToken = response.data
                    // isUsd mirrors the isUSDPay extra, not the chosen channel, so a CNY order
                    // paid by PayPal is sent with isUsd=0.
                    var isUsd = if (isUSDPay) {
                        1
                    } else {
                        0
                    }
                    // startActivity throws when no app can view the URL; the exception is only
                    // printed and the user stays on this screen.
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(Commont.PAYPAL+"?accessToken="+accessToken+"&totalPrices="+price+"&pricePackageId="+pricePackageId+"&regionConfigId="+regionConfigId+"&couponId=" + couponId + "&usdPrices=" + usdPrice + "&isUsd=" +isUsd)
                        startActivity(intent);
                    }catch (e:Exception){
                        e.printStackTrace()
                        return
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    dismissProgress()
                    ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_order_pay_crate_fail) + message)
                }
            })

        } else {//微信或支付宝
            // Only the CNY price is sent for Alipay and WeChat bills; billType and regionConfigId
            // come from the fields as set in initData.
            NetUtil.creatOrder(price,
                pricePackageId,
                1,
                payChannel,
                billType,
                regionConfigId,
                couponId,
                object : HttpCallBack<BaseResponse<BillBean>> {
                    override fun onFailure(code: Int, message: String) {
                        dismissProgress()
                        ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_order_pay_crate_fail) + message)
                    }

                    override fun onResponse(baseResponse: BaseResponse<BillBean>) {
                        dismissProgress()
                        // The server code is compared as the string "200"; any other code shows
                        // the server's message and no payment starts.
                        if (baseResponse.code == "200") {
                            var billBean: BillBean = baseResponse.data
                            // Stored globally before the payment starts because payResult2 later
                            // reads Commont.billId rather than a parameter.
                            Commont.billId = billBean.billId
                            // WeChat needs the wechatRetMap block to be present; if it is missing,
                            // control falls through to the failure toast. Channel "1" passes
                            // alipayOrder to payV2.
                            if (payChannel.equals("2") && billBean.wechatRetMap != null) {
                                //微信支付
                                wxPay(billBean.wechatRetMap!!)
                            } else if (payChannel.equals("1")) {
                                //支付宝支付
                                payV2(billBean.alipayOrder!!)
                            } else {
                                //支付异常
                                ToastUtils.show(
                                    LanguageUtils.getLanguageString(
                                        R.string.app_order_pay_crate_fail
                                    )
                                )
                            }
                        } else {
                            ToastUtils.show(baseResponse.message)
                        }
                    }
                })
        }
    }


    //微信支付成功后回到这个页面时，跳转到历史订单页
    override fun onResume() {
        super.onResume()
        // The flag is cleared before navigating, so returning to this screen again does not jump
        // to the history list a second time.
        if (WXPayEntryResultActivity.isPaySuccess) {
            WXPayEntryResultActivity.isPaySuccess = false
            startHistoryOrderActivity()
        }
    }

    fun wxPay(wechatRetMapBean: BillBean.WechatRetMapBean) {
        // The appid from the server is stored in Commont and registered before sendReq; the PayReq
        // fields are copied one to one, with the numeric timestamp turned into text.
        Commont.VXAPPID = wechatRetMapBean.appid
        api.registerApp(Commont.VXAPPID)
        val request = PayReq()
        request.appId = wechatRetMapBean.appid
        request.partnerId = wechatRetMapBean.partnerid
        request.prepayId = wechatRetMapBean.prepay_id
        request.packageValue = wechatRetMapBean.packageX
        request.nonceStr = wechatRetMapBean.nonceStr
        request.timeStamp = wechatRetMapBean.timeStamp.toString()
        request.sign = wechatRetMapBean.paySign
        api.sendReq(request)
    }

    override fun getLayout(): Int {
        return R.layout.activity_order_pay
    }

    /**
     * 判断微信app是否已经安装
     *
     * @param context
     * @return true为已经安装
     */
    private fun isWeixinAvilible(context: Context): Boolean {
        try {
            val packageManager = context.packageManager// 获取packagemanager
            // getPackageInfo throws when the package is not installed; the catch below turns that
            // into a false result.
            val pinfo = packageManager.getPackageInfo("com.tencent.mm", 0)
            if (pinfo != null) {
                if (!TextUtils.isEmpty(pinfo.packageName)) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun isAliPayInstalled(context: Context): Boolean {
        // Reports true when some activity can handle a VIEW intent for the alipays scheme; it does
        // not check which app that is.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.getPackageManager())
        return componentName != null
    }

    fun payV2(orderInfo: String) {

        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts
        // its result map to handler as message what=1.
        val payRunnable = Runnable {
            val alipay = PayTask(this@OrderPayActivity)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = 1
            msg.obj = result
            handler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there
     * and may touch views and start activities; the !! throws if that thread has no looper.
     */
    var handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            val payResult = PayResult(msg.obj as HashMap<String, String>)
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            var resultStatus: String = payResult.getResultStatus()
            // 判断resultStatus 为9000则代表支付成功
            var showMessage = LanguageUtils.getLanguageString(R.string.app_order_pay_fail)
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                showMessage = LanguageUtils.getLanguageString(R.string.app_order_pay_success)
                startActivity<HistoryOrderActivity>()
                finish()
                // On success the status sent to the server is replaced with "0"; any other
                // resultStatus string is reported unchanged. payResult2 still runs after finish,
                // since it uses no views.
                resultStatus = "0"
            }
            ToastUtils.show(showMessage)
            payResult2(resultStatus)
        }
    }


    /**
     * 发送支付结果给服务端
     *
     * @param payResultCode 支付结果
     */
    fun payResult2(payResultCode: String) {
        // Both callbacks are empty, so the outcome of this report is ignored and a failed report
        // is not retried.
        NetUtil.payment(Commont.billId, payResultCode, object : HttpCallBack<BaseResponse<Any>> {
            override fun onResponse(response: BaseResponse<Any>) {
            }

            override fun onFailure(code: Int, message: String?) {
            }
        })

    }
}
