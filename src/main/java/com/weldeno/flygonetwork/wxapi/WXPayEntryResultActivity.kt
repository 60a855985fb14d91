/*
 * Holds the last WeChat pay outcome, written by WXPayEntryActivity.onResp.
 */
package com.weldeno.flygonetwork.wxapi

object WXPayEntryResultActivity {

    var isPaySuccess = false
}
