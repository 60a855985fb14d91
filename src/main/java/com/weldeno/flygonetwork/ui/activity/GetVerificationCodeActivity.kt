/*
 * Lets a user enter a verification code sent by text message to the phone number passed in the
 * intent, then either logs in with it or passes it to ResetPasswordActivity. On start, initData
 * starts a 60-second countdown and calls getVerfiyCode. That method asks the server whether the
 * number belongs to an existing user, records install attribution for new users, and then requests
 * a code. When the VerificationCode view reports a full entry, the login path strips the country
 * prefix and calls NetUtil.login with any referralCode found by OpenInstall. The handler drives
 * the resend button: each message's what field holds the seconds left, and onDestroy drops pending
 * messages.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.UserBean
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.view.InputCompleteListener
import com.weldeno.flygonetwork.ui.view.VerificationCode
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.Task
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel

import org.json.JSONObject

class GetVerificationCodeActivity : BaseActivity() {
    /**
     * The screen reports that it needs no login unless setNeedLogin changes this.
     */
    private var isNeedLogin = false
    override fun isNeedLogin() = isNeedLogin

    override fun setNeedLogin(needLogin: Boolean) {
        this.isNeedLogin = needLogin
    }

    override fun getLayout(): Int {
        return R.layout.activity_get_verification_code
    }

    var phone_number = ""
    var name = ""
    var isForgetPassword = false
    /**
     * Defaults to true, so if the user check fails or returns null data, the OpenInstall steps are
     * skipped.
     */
    var isOldUser = true
    /**
     * Stays empty unless OpenInstall install data supplies a referralCode key, and is passed as
     * the first argument to NetUtil.login.
     */
    var referralCode = ""
    override fun initData() {
        // The message's what value is the seconds left, so the first tick, one second later, shows
        // 59.
        handler?.sendEmptyMessageDelayed(60, 1000)
        getVerfiyCode()
    }

    override fun initView() {
        // The string template turns a missing extra into the text "null" rather than a Kotlin
        // null.
        phone_number = "${intent.getStringExtra("phone_number")}"
        name = "${intent.getStringExtra("name")}"
        isForgetPassword = intent.getBooleanExtra("isForgetPassword", false)
        val title = findViewById<TextView>(R.id.verification_hint)
        if (isForgetPassword) {
            title.text = LanguageUtils.getLanguageString(R.string.app_getverification_code)
        }
        back = findViewById(com.aiguo.acgdareturnliapp.R.id.back)
        verification_hint2 = findViewById(R.id.verification_hint2)
        verification_code = findViewById(R.id.verification_code)
        verification_time = findViewById(R.id.verification_time)
        // The resend button starts disabled and is only re-enabled by the handler when the
        // countdown reaches zero.
        verification_time.text = "60" + getString(R.string.verification_time)
        verification_time.isEnabled = false
        verification_hint2.text = String.format(getString(R.string.verification_hint), phone_number)
        back.setOnClickListener {
            finish()
        }
        verification_code.setInputCompleteListener1(object : InputCompleteListener {
            override fun inputComplete(result: String) {
                if (!isForgetPassword) {
                    showProgress()
                    // The field itself is overwritten, so setAccount and later resends use the
                    // stripped form; for example "+8612345" becomes "12345" and "+4412345" becomes
                    // "4412345", while the hint text set earlier keeps the original.
                    this@GetVerificationCodeActivity.phone_number = if (this@GetVerificationCodeActivity.phone_number.startsWith("+86")) {
                        this@GetVerificationCodeActivity.phone_number.replace("+86", "")
                    } else {
                        this@GetVerificationCodeActivity.phone_number.replace("+", "")
                    }
                    NetUtil.login(referralCode,phone_number, "", result,
                        object : HttpCallBack<BaseResponse<UserBean>> {
                            override fun onResponse(response: BaseResponse<UserBean>) {
                                dismissProgress()
                                // The token and user model are saved whenever success is true, but
                                // leaving the screen depends separately on code being "200".
                                if (response.success) {
                                    UserModel.saveUserModel(response.data)
                                    Task.engine().userToken = response.data.token
                                }
                                // With a message, the same code check runs inside the lambda
                                // passed to showRequestSuccess; without one, it runs at once.
                                if (!TextUtils.isEmpty(response.message)) {
                                    showRequestSuccess(response.message) {
                                        if (TextUtils.equals(response.code, "200")) {
                                            Task.engine().setAccount(phone_number)
                                            // Result code 10002 is returned to the launching
                                            // activity before it finishes.
                                            setResult(10002)
                                            finish()
                                        } else {
                                            ToastUtils.show(response.message)
                                        }

                                    }
                                } else {
                                    if (TextUtils.equals(response.code, "200")) {
                                        Task.engine().setAccount(phone_number)
                                        setResult(10002)
                                        finish()
                                    } else {
                                        ToastUtils.show(response.message)
                                    }
                                }
                            }

                            // The progress indicator is dismissed on failure too, and the server
                            // message is appended to the fixed toast text.
                            override fun onFailure(code: Int, message: String) {
                                dismissProgress()
                                ToastUtils.show("登录失败${message}")
                            }

                        })
                } else {
                    // This path skips the prefix stripping, so the unmodified phone number and the
                    // entered code, under the key "verifictionCode", are handed on.
                    val intent = Intent(this@GetVerificationCodeActivity, ResetPasswordActivity::class.java)
                    intent.putExtra("phone_number", phone_number)
                    intent.putExtra("verifictionCode", result)
                    startActivity(intent)
                }
            }
        })
        // This listener can only fire after a countdown ends, since the handler is what re-enables
        // the button; it restarts the countdown at 60 and requests a new code.
        verification_time.setOnClickListener {
            verification_time.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            verification_time.text = "60" + getString(R.string.verification_time)
            handler?.sendEmptyMessageDelayed(60, 1000)
            verification_time.isEnabled = false
            getVerfiyCode()
        }
    }

    fun getVerfiyCode() {
        NetUtil.getCheckUser(phone_number, object : HttpCallBack<BaseResponse<Boolean>> {
            override fun onResponse(response: BaseResponse<Boolean>) {
                // A response with null data keeps isOldUser's last value, as a failure does.
                isOldUser = response.data ?: isOldUser
                // Attribution runs only when the server reports false, meaning not an existing
                // user.
                if (!isOldUser) {
                    //老用户不绑定
                    OpenInstall.getInstall(object : AppInstallAdapter() {
                        override fun onInstall(appData: AppData) {
                            val channel = appData.channel //获取渠道数据
                            val data = appData.data //获取自定义数据
                            Log.d(
                                "OpenInstall",
                                "getInstall : installData     channelCode==$channel    bindData==$data    referralCode==$referralCode"
                            )
                            // The install data is only used when it parses as JSON with a
                            // referralCode key; parse errors are printed and referralCode keeps
                            // its value.
                            if (!TextUtils.isEmpty(data)){
                                try {
                                    val jsonObject = JSONObject(data)
                                    if (jsonObject.has("referralCode")) {
                                        referralCode = jsonObject.getString("referralCode")
                                    }
                                }catch (e:Exception){
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    OpenInstall.reportRegister()
                }
                // A code is requested after the check on both paths, so each getVerfiyCode call
                // sends exactly one code request.
                NetUtil.getVerfiyCode(phone_number, 0, object : HttpCallBack<BaseResponse<Any>> {
                    override fun onResponse(response: BaseResponse<Any>) {
                        ToastUtils.show(response.message)
                    }

                    override fun onFailure(code: Int, message: String) {
                        ToastUtils.show("发送验证码失败$message")
                    }

                })

            }

            // If the user check fails, a code is still requested, with isOldUser unchanged and no
            // attribution.
            override fun onFailure(code: Int, message: String) {
                NetUtil.getVerfiyCode(phone_number, 0, object : HttpCallBack<BaseResponse<Any>> {
                    override fun onResponse(response: BaseResponse<Any>) {
                        response.message?.let { ToastUtils.show(it) }
                    }

                    override fun onFailure(code: Int, message: String) {
                        ToastUtils.show("发送验证码失败$message")
                    }

                })
            }

        })
    }

    lateinit var back: ImageView
    lateinit var verification_code: VerificationCode
    lateinit var verification_time: TextView
    lateinit var verification_hint2: TextView
    /**
     * The handler is bound to the looper of the thread that builds the activity. A tick with
     * what=2 schedules what=1 and shows 1; the tick with what=1 fails the check and re-enables the
     * button instead of scheduling another.
     */
    var handler: Handler? = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            val time = msg.what
            if (time - 1 > 0) {
                sendEmptyMessageDelayed(time - 1, 1000)
                verification_time.text = "${time - 1}" + getString(R.string.verification_time)
            } else {
                verification_time.setTextColor(ContextCompat.getColor(this@GetVerificationCodeActivity, R.color.color_4270fe))
                verification_time.isEnabled = true
                verification_time.text = LanguageUtils.getLanguageString(R.string.app_rest_getverification_code)
            }
            super.handleMessage(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are removed so they no longer update views after destruction, and the null
        // makes the ?. calls elsewhere do nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null

    }
}
