/*
 * Shows the launch screen while looking for a base URL that answers. It picks untried entries of
 * Commont.BASEURLS at random, fetches the H5 page list from each, and stores the returned page
 * URLs in Commont. After the first success, or after every base URL has failed, it shows the
 * privacy consent overlay, or goes straight to the guide or main screen once consent is stored in
 * the "config" preferences. The positions list records which URLs were already tried.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fm.openinstall.OpenInstall
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.ShadowsocksApplication
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.H5Data
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.net.OkhttpUtil
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

import java.util.Random

class SplashActivity : BaseActivity() {
    private var needLogin: Boolean = false;
    override fun isNeedLogin(): Boolean {
        return needLogin;
    }

    override fun setNeedLogin(isNeedLogin: Boolean) {
        needLogin = isNeedLogin;
    }

    override fun getLayout(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {


        getBaseUrl()

    }

    override fun initView() {
        // Points requests at the first base URL; getH5Data later switches to whichever URL is
        // being tried.
        Commont.initUrl(Commont.BASEURLS[0])
    }

    /**
     * Lazy, so the preferences are opened on first use.
     */
    val sp: SharedPreferences by lazy { getSharedPreferences("config", Context.MODE_PRIVATE) }

    private fun getBaseUrl() {
        val random = Random()
        // Redraws until the index has not been tried. After the first pick, getBaseUrl is only
        // called again while positions has fewer entries than BASEURLS, so an untried index always
        // exists and the loop ends. With three URLs, a first pick of 2 leaves 0 or 1 for the next
        // attempt.
        var randomInt = random.nextInt(Commont.BASEURLS.size)
        while (positions.contains(randomInt)) {
            randomInt = random.nextInt(Commont.BASEURLS.size)
        }
        positions.add(randomInt)
        getH5Data(randomInt)
    }

    val positions: ArrayList<Int> = ArrayList()

    private fun getH5Data(position: Int) {
        // Falls back to the first URL when the index is out of range.
        Commont.initUrl(if (position < Commont.BASEURLS.size) Commont.BASEURLS[position] else Commont.BASEURLS[0])
        NetUtil.getH5Url(object : HttpCallBack<BaseResponse<List<H5Data>>> {
            override fun onResponse(baseResponse: BaseResponse<List<H5Data>>) {
                // Null data skips the loop and null entries are ignored. Each pageType from "1" to
                // "7" fills one Commont URL, any other type is dropped, and a repeated type keeps
                // the last value.
                baseResponse.data?.forEach {
                    if(it !=null){
                        if(TextUtils.equals(it.pageType,"1")){
                            Commont.SHAREPAGE_URL = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"2")){
                            Commont.LINKPAGE_URL = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"3")){
                            Commont.HELPPAGE_URL = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"4")){
                            Commont.OFFICIAL_URL = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"5")){
                            Commont.PROTOCOL = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"6")){
                            Commont.SERVICE = it.pageUrl
                        }else if(TextUtils.equals(it.pageType,"7")){
                            Commont.PAYPAL = it.pageUrl
                        }
                    }
                }
                // A successful call ends the search even if no pages matched.
                startMainActivity()
            }

            override fun onFailure(code: Int, message: String) {
                // Tries another untried URL while some remain; once all have failed, the app goes
                // on without page URLs from any of them.
                if (positions.size < Commont.BASEURLS.size) {
                    getBaseUrl()
                } else {
                    startMainActivity()
                }
            }
        })
    }

    private fun startMainActivity() {
        // The flag defaults to true, so the consent overlay shows until the user agrees and false
        // is stored.
        if (sp.getBoolean(Commont.CONFIRM_PRIVACY, true)) {
            showPrivacyDisclosureDialog()
        } else {
            next()
        }
    }

    private fun next() {
        OkhttpUtil.setTimeOut(10)
        // IS_FIRST defaults to true, so a device with no stored value goes to GuideActivity;
        // otherwise MainActivity opens.
        if (sp.getBoolean(Commont.IS_FIRST, true)) {
            startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
        } else {
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        }
        // Finishing removes the splash screen from the back stack.
        finish()
    }

    fun showPrivacyDisclosureDialog() {
        ViewColorUtils.setShapeSolidBg(
            findViewById<LinearLayout>(R.id.showDialog),
            ViewColorUtils.getColor(R.color.white),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_15)
        )
        findViewById<ConstraintLayout>(R.id.dialog_bg).visibility = View.VISIBLE
        val xieYiStr = LanguageUtils.getLanguageString(R.string.spla_privacy)
        val linkText = LanguageUtils.getLanguageString(R.string.privacy_title)
        findViewById<TextView>(R.id.privacy_message).movementMethod = ScrollingMovementMethod.getInstance()
        // The protocol link uses Commont.PROTOCOL, which holds a server value only if the H5 call
        // returned a type "5" page.
        ViewLayoutUtils.setPrivacyLayout(this,
            xieYiStr,
            linkText,
            findViewById<TextView>(R.id.privacy_message),0,
            Commont.PROTOCOL
        )
        findViewById<TextView>(R.id.agree).setOnClickListener(View.OnClickListener {
            // OpenInstall and the application's variables are set up only after the user agrees,
            // before consent is stored and the next screen opens.
            OpenInstall.init(this)
            ShadowsocksApplication.app.initVariable()
            sp.edit().putBoolean(Commont.CONFIRM_PRIVACY, false).apply()
            findViewById<ConstraintLayout>(R.id.dialog_bg).visibility =
                View.GONE
            next()
        })
        // Declining only shows a message; the overlay stays and the app does not go on until the
        // user agrees.
        findViewById<TextView>(R.id.disagree).setOnClickListener(View.OnClickListener {
            ToastUtils.show(LanguageUtils.getLanguageString(R.string.set_auth_user_need))
        })
    }
}
