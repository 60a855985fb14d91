/*
 * Shows the signed-in user's account screen: initView styles the cards, wires click handlers to
 * other screens and account actions, then fills the views from three sources. getVpnInfo reads the
 * cached UserModel.vpnInfo on the spot, while getCouponList and getAgent each send a NetUtil
 * request and write their results into views only inside the callback. Logout and account deletion
 * both ask for confirmation through confirmHandle and call UserModel.exitLogin before opening
 * another screen.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.AgentPrice
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.Coupon
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.utils.DateUtils
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils
import com.weldeno.flygonetwork.utils.confirmHandle
import com.weldeno.flygonetwork.utils.getSp
import com.weldeno.flygonetwork.utils.toYUANFormat

import java.text.ParseException

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_my_account.*

import org.jetbrains.anko.startActivity

class MyAccountActivity : BaseActivity() {
    /**
     * Backgrounds are styled first, then the three loaders run; the coupon count and agent fields
     * stay as laid out until their responses reach the callbacks.
     */
    override fun initView() {
        comm_title.text= LanguageUtils.getLanguageString(R.string.app_my_account)
        val bg = ContextCompat.getColor(this,R.color.white)
        val bgStroke = ContextCompat.getColor(this,R.color.color_F7F8FA)
        val radius = ViewLayoutUtils.getDimensionDp(this,R.dimen.dp_8)
        ViewColorUtils.setShapeStoreBg(my_account_bg,bg,bgStroke,radius)
        ViewColorUtils.setShapeStoreBg(combo_bg,bg,bgStroke,radius)
        ViewColorUtils.setShapeStoreBg(residue_time_bg,bg,bgStroke,radius)
        ViewColorUtils.setShapeStoreBg(modification_password_bg,bg,bgStroke,radius)
        ViewColorUtils.setShapeSolidBg(upgrade_bg,ContextCompat.getColor(this,R.color.color_555555),radius)

        ViewColorUtils.setShapeSolidBg(logout_bg,ContextCompat.getColor(this,R.color.color_ff6d5a),radius)
        getCouponList()
        getVpnInfo()
        getAgent()
        logout_bg.setOnClickListener {
            supportFragmentManager.confirmHandle(LanguageUtils.getLanguageString(R.string.app_my_account_loginout)) {
                ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_my_account_yi_loginout))
                // The session is cleared before MainActivity is started, so the user state is
                // already gone when the next screen opens.
                UserModel.exitLogin()
                startActivity(Intent(this,MainActivity::class.java))
            }
        }
        modification_password_bg.setOnClickListener {
            startActivity<EditPwdActivity>()
        }

        upgrade_bg.setOnClickListener {
            startActivity<MainActivity>("ext" to "buy")
        }

        // The count and its label open the same CouponActivity, both passing isClickItem false.
        award_hit.setOnClickListener {
            val intent = Intent(this,CouponActivity::class.java)
            intent.putExtra("isClickItem",false)
            startActivity(intent)
        }
        award.setOnClickListener {
            val intent = Intent(this,CouponActivity::class.java)
            intent.putExtra("isClickItem",false)
            startActivity(intent)
        }
        // The referral total and its label both lead to ReferrerCodeActivity.
        award_total_time.setOnClickListener {
            startActivity<ReferrerCodeActivity>()
        }
        award_time_hit.setOnClickListener {
            startActivity<ReferrerCodeActivity>()
        }

        clear_account.setOnClickListener {
            val languageString = LanguageUtils.getLanguageString(R.string.clear_account_hit)
            val message = String.format(languageString)
            supportFragmentManager.confirmHandle(message) {
                NetUtil.clearAccount(object :HttpCallBack<BaseResponse<Any>>{
                    override fun onResponse(response: BaseResponse<Any>) {
                        // Only code "200" counts as success; any other code keeps the session and
                        // shows the failure toast.
                        if(response.code=="200"){
                            UserModel.exitLogin()
                            ToastUtils.show(LanguageUtils.getLanguageString(R.string.clear_account_success))
                            startActivity<LoginActivity>()
                        }else{
                            ToastUtils.show(LanguageUtils.getLanguageString(R.string.clear_account_fail))
                        }
                    }

                    // Request failures are only logged; the user sees no message.
                    override fun onFailure(code: Int, message: String) {
                        Log.e("NetUtil.clearAccount","message=="+message+"   code=="+code)
                    }

                })
            }
        }

    }

    override fun initData() {

    }

    /**
     * Fills name, remaining days and plan type from the cached user data without any request.
     */
    fun getVpnInfo() {
        val vpnInfo = UserModel.vpnInfo
        name.text = vpnInfo.serveAccountDTO.userDTO.id
        var deadline =0L
        // If parsing throws or returns null, deadline stays 0, so the remaining days below come
        // out as 0.
        try {
             deadline = DateUtils.sdf.parse(vpnInfo.serveAccountDTO.userDTO.deadline)?.time?:0
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val spannableString = SpannableString(LanguageUtils.getLanguageString(R.string.app_my_account_updata_combo))
        // Underlines only the last four characters of the localized text.
        spannableString.setSpan(UnderlineSpan(),spannableString.length-4,spannableString.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        upgrade_text.text = spannableString
        val now = System.currentTimeMillis();
        // Integer division drops partial days: a deadline 36 hours away gives 129600000 / 86400000
        // = 1 day.
        val time = max(0L,(deadline - now)/(1000*60*60*24));//剩余天数，不小于0
        val s  =""+time+ LanguageUtils.getLanguageString(R.string.app_my_account_day)
        // Passes the range of only the final character together with a 12-sp size.
        residue_time.text = StringUtils.setSpanTextSize(s,s.length-1,s.length, getSp(12))
        // serviceFlag "1" shows the VIP icon and a plan name chosen by nodeSize; any other value
        // shows the no-plan text and removes the icon from layout.
        when(vpnInfo.serveAccountDTO.userDTO.serviceFlag){
            "1"->{
                val nodeSize = vpnInfo.serveAccountDTO.userDTO.nodeSize
                iv_vip.visibility= View.VISIBLE
                // A nodeSize outside "1" to "4" leaves the plan label empty while the VIP icon
                // stays visible.
                vip_type.text= when(nodeSize){
                    "1"-> LanguageUtils.getLanguageString(R.string.app_buy_standard_combo)
                    "2"-> LanguageUtils.getLanguageString(R.string.app_buy_advanced_combo)
                    "3"->LanguageUtils.getLanguageString(R.string.app_homeleft_shiyong)
                    "4"->LanguageUtils.getLanguageString(R.string.app_buy_preference_combo)
                    else->""}
            }
            else->{
                vip_type.text= LanguageUtils.getLanguageString(R.string.app_my_account_no_combo)
                iv_vip.visibility = View.GONE
            }

        }

    }

    override fun getLayout(): Int = R.layout.activity_my_account

    fun getCouponList(){
        NetUtil.getCoupons(object:HttpCallBack<BaseResponse<ArrayList<Coupon>>>{
            override fun onResponse(response: BaseResponse<ArrayList<Coupon>>?) {
                // A null response is ignored, leaving the count unchanged.
                response?.let { response ->
                    if(response.code=="200"){
                        val data = response.data

                        val couponList=ArrayList<Coupon>()
                        data.forEach {
                              // Starts at 0 so an unparseable or null dueTime yields an epoch-zero
                              // deadline, which is always in the past.
                              var deadline:Long=0
                            try {
                              deadline=DateUtils.sdf.parse(it.couponDTO.dueTime)?.time?:0
                            }catch (e:ParseException){}
                            // A coupon counts only when unused (used_flag "0") and due now or
                            // later; e.g. five coupons with one used and one expired show 3.
                            if(it.couponDTO.used_flag=="0"&&deadline>=System.currentTimeMillis()){
                                couponList.add(it)
                            }
                        }
                        // Only the size is shown; the filtered list is not kept.
                        award.text = "${couponList.size}"
                    }
                }
            }

            override fun onFailure(code: Int, message: String) {
                // Transport failures show the callback's message as a toast.
                ToastUtils.show("$message")
            }

        })

    }
    fun getAgent(){
        NetUtil.getAgentMonery(object : HttpCallBack<BaseResponse<AgentPrice>> {
            override fun onResponse(response: BaseResponse<AgentPrice>) {
                if (response.code == "200") {
                    val data = response.data
                    // Type "1" shows the agent label; every other value shows the non-agent label.
                    if(data.type=="1"){
                        account_type.text= LanguageUtils.getLanguageString(R.string.app_my_account_dailiren)
                    }else{
                        account_type.text= LanguageUtils.getLanguageString(R.string.app_my_account_no_dailiren)
                    }
                    // Shows usedReferralTime and unusedReferralTime combined with + as a single
                    // text.
                    award_total_time.text = "${data.usedReferralTime+data.unusedReferralTime}"
                    agenc_money.text = "${toYUANFormat(data.profitNum)}"
                }else{
                    // Code "002.001" produces no toast; any other non-200 code shows the server's
                    // message.
                    if(response.code=="002.001"){

                    }else{
                        ToastUtils.show(response.message)
                    }

                }

            }


            // Failures are ignored, so the agent fields keep their layout text.
            override fun onFailure(code: Int, message: String) {

            }
        })
    }
}
