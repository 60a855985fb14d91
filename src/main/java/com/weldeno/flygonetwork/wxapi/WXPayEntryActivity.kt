/*
 * Receives WeChat OpenSDK callbacks after a payment. The activity builds an IWXAPI from
 * Commont.VXAPPID and hands each incoming intent to it, and the SDK then calls onResp on this
 * activity. For pay responses it keeps the error code and sets the shared
 * WXPayEntryResultActivity.isPaySuccess flag. It then reports the code for Commont.billId through
 * NetUtil.payment, shows a toast and closes itself.
 */
package com.weldeno.flygonetwork.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI?=null
    private val TAG = "WXPayEntryActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Commont.VXAPPID)
        api?.handleIntent(this.intent, this)

    }

    /**
     * Stores the new intent so getIntent returns it, then passes it to the SDK, which delivers any
     * further result to onResp on this same instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)
    }
    override fun onReq(req: BaseReq?) {
    }
    override fun onResp(resp: BaseResp) {
        Log.e(TAG, resp.errCode.toString())
        var result = ""
        // Only pay-type responses are handled; any other type touches no state and leaves the
        // activity open.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Must be set before payResult runs, because payResult reads this field rather than
            // taking a parameter.
            payResultCode = resp.errCode

            // Any code other than these three leaves result empty and keeps the previous
            // isPaySuccess value, so the toast text is blank.
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    result = "支付成功"
                    WXPayEntryResultActivity.isPaySuccess = true
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    result = "签名错误"
                    WXPayEntryResultActivity.isPaySuccess = false
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    result = "支付已取消"
                    WXPayEntryResultActivity.isPaySuccess = false
                }
            }
            payResult()
            ToastUtils.show(result)
            finish()
        }
    }

    var payResultCode = -1001
    var payResultCount = 0
    // Reports the WeChat pay result code for the current bill to the backend
    fun payResult() {
        NetUtil.payment(Commont.billId, payResultCode.toString(), object : HttpCallBack<Any> {
            override fun onResponse(result: Any?) {
            }

            override fun onFailure(code: Int, msg: String?) {
            }
        })
    }

}
