/*
 * Runs a login screen with two modes: phone login, which hands off to a verification-code screen,
 * and account login, which posts account and password straight to the network. The isPhoneLogin
 * flag drives both the visible fields (setModeView) and which branch the login button takes. The
 * private_agreement checkbox gates every login attempt; the privacy dialog can tick it. After a
 * successful login, startMainActivity2 registers the device and then finishes this screen.
 * onActivityResult tells apart the verification result (request 10001, result 10002) and the
 * country-code pick (request 10000).
 */
package com.weldeno.flygonetwork.ui.activity

import android.app.Dialog
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.UserBean
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.silder.CountryCodeActivity
import com.weldeno.flygonetwork.ui.dialog.CommonDialog
import com.weldeno.flygonetwork.utils.AppUtils
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.Task
import com.weldeno.flygonetwork.utils.TextViewSpan
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class LoginActivity : BaseActivity() {

    /**
     * Backing field for the isNeedLogin override; it starts false and changes only through
     * setNeedLogin.
     */
    private var isNeedLogin = false
    override fun isNeedLogin(): Boolean {
        return isNeedLogin
    }

    override fun setNeedLogin(isNeedLogin: Boolean) {
        this.isNeedLogin = isNeedLogin
    }

    lateinit var line: View
    lateinit var accountEditText: EditText
    lateinit var private_agreement: CheckBox
    lateinit var passwordEditText: EditText
    lateinit var loginButton: Button
    lateinit var edit_bg: View
    lateinit var regin_hint: TextView
    lateinit var login_hint: TextView
    lateinit var login_mode: TextView
    lateinit var forgetpassword: TextView
    lateinit var phone_prefix: TextView
    lateinit var phone_number: EditText
    /**
     * Caller-supplied tag; startMainActivity2 opens MainActivity only when it equals "MyFragment".
     */
    var name: String = ""
    /**
     * True means phone mode. Both setModeView and the login button branch read it, so flip it
     * before calling setModeView.
     */
    var isPhoneLogin: Boolean = true
    /**
     * Toggled by the eye icon; true means the next tap masks the password.
     */
    var isShowPassword: Boolean = true

    override fun initData() {
        // A string template turns a missing extra into the text "null", so name is never null and
        // then never matches "MyFragment".
        name = "${intent.getStringExtra("name")}"
    }

    /**
     * Every view must be bound before setModeView runs, because that method touches most of them.
     */
    override fun initView() {
        accountEditText = findViewById(R.id.account)
        phone_number = findViewById(R.id.phone_number)
        login_hint = findViewById(R.id.login_hint)
        login_mode = findViewById(R.id.login_mode)
        edit_bg = findViewById(R.id.edit_bg)
        line = findViewById(R.id.line)
        phone_prefix = findViewById(com.aiguo.acgdareturnliapp.R.id.phone_prefix)
        regin_hint = findViewById(R.id.regin_hint)
        private_agreement = findViewById(R.id.private_agreement)
        forgetpassword = findViewById(R.id.forgetpassword)
        passwordEditText = findViewById(R.id.password)
        loginButton = findViewById(R.id.loginButton)

        // The agreement string must hold two 《…》 pairs. Otherwise the indexes below come out as -1
        // or 0 and setSpan rejects them.
        val str = LanguageUtils.getLanguageString(R.string.app_login_hit_pir)
        //开始位置
        val startIndex1 = str.indexOf("《", 0, false)
        //结束位置
        val endIndex1 = str.indexOf("》", 0, false) + 1
        //开始位置
        val startIndex2 = str.indexOf("《", endIndex1, false)
        //结束位置
        val endIndex2 = str.indexOf("》", endIndex1, false) + 1
        // Each span includes its brackets. For "a《b》c《d》": start1=1, end1=4 (one past the first
        // 》), start2=5, end2=8.
        val spanableInfo = SpannableStringBuilder(str)
        spanableInfo.setSpan(
            TextViewSpan(
                this,
                LanguageUtils.getLanguageString(R.string.app_login_hit_protocol), Commont.SERVICE
            ),
            startIndex1,
            endIndex1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanableInfo.setSpan(
            TextViewSpan(
                this,
                LanguageUtils.getLanguageString(R.string.app_login_hit_privacy), Commont.PROTOCOL
            ),
            startIndex2,
            endIndex2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        private_agreement.text = spanableInfo
        // Without a movement method, clickable spans in the checkbox text would not receive taps.
        private_agreement.movementMethod = LinkMovementMethod.getInstance()
        val radius = ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        ViewColorUtils.setShapeSolidBg(
            loginButton,
            ContextCompat.getColor(this, R.color.color_4270fe),
            radius
        )
        ViewColorUtils.setShapeStoreBg(
            edit_bg, ContextCompat.getColor(this, R.color.white),
            ContextCompat.getColor(this, R.color.color_E2E3EA), radius
        )
        ViewColorUtils.setShapeStoreBg(
            passwordEditText, ContextCompat.getColor(this, R.color.white),
            ContextCompat.getColor(this, R.color.color_E2E3EA), radius
        )
        // Phone mode is the starting state, so this shows the phone fields first.
        setModeView()
        // login_mode always names the mode a tap switches to, while login_hint names the current
        // one.
        login_mode.text = getString(R.string.login_account)
        login_mode.setOnClickListener {
            if (isPhoneLogin) {
                login_hint.text = getString(R.string.login_account)
                login_mode.text = getString(R.string.login_phone)
            } else {
                login_hint.text = getString(R.string.login_phone)
                login_mode.text = getString(R.string.login_account)
            }
            isPhoneLogin = !isPhoneLogin
            setModeView()
        }
        phone_prefix.setOnClickListener {
            val intent = Intent(this, CountryCodeActivity::class.java)
            // requestCode is the property set to 10000 below; onActivityResult matches it to read
            // the chosen prefix.
            startActivityForResult(intent, requestCode);
        }
        // The icon starts as show_password; the first tap masks the text and swaps to
        // gone_password.
        findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
        findViewById<ImageView>(R.id.showPassword).setOnClickListener {
            if (isShowPassword) {
                passwordEditText.transformationMethod =
                    PasswordTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.gone_password)
            } else {
                passwordEditText.transformationMethod =
                    HideReturnsTransformationMethod.getInstance();
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
            }

            isShowPassword = !isShowPassword;
        }
        forgetpassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, ForgetPasswordActivity::class.java))
            }
        })
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // No login in either mode until the box is ticked. The dialog's confirm ticks it
                // but does not resume the login, so the user taps again.
                if (!private_agreement.isChecked) {
                    showPrivacyDialog()
                    return
                }
                if (isPhoneLogin) {
                    var intent = Intent(this@LoginActivity, GetVerificationCodeActivity::class.java)
                    // Prefix and digits are joined as typed, e.g. "+44" and "7700" give "+447700".
                    // The result comes back as code 10002 under request 10001.
                    intent.putExtra("phone_number", phone_prefix.text.toString() + phone_number.text)
                    intent.putExtra("name", name)
                    startActivityForResult(intent, 10001)
                } else {

                    val account = accountEditText.text.toString().trim()
                    val password = passwordEditText.text.toString().trim()
                    if (TextUtils.isEmpty(account)) {
                        ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_login_input_account_hit))
                        return
                    }
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showShort(LanguageUtils.getLanguageString(R.string.app_edit_input_password))
                        return
                    }
                    // The account is prefixed unless the prefix is "+86": "+44" with "abc" sends
                    // "44abc", while "+86" sends "abc" unchanged. phone_prefix stays visible in
                    // account mode, so its value applies here too.
                    var prefixText = phone_prefix.text.toString()
                    var number = ""
                    if (!TextUtils.equals(prefixText, "+86"))
                        number = prefixText.replace("+", "") + account
                    else
                        number = account
                    showProgress()
                    NetUtil.login(
                        "",
                        number, password, "", object :
                            HttpCallBack<BaseResponse<UserBean>> {
                            override fun onResponse(response: BaseResponse<UserBean>) {
                                dismissProgress()
                                // Only a successful response stores the user. The message dialog
                                // is shown either way, and after a success its click handler
                                // records the account and moves on.
                                if (response.success) {
                                    UserModel.saveUserModel(response.data)
                                    // The token goes into the shared engine so later calls can use
                                    // it.
                                    Task.engine().userToken = response.data.token
                                }
                                showRequestSuccess(response.message, View.OnClickListener {
                                    if (response.success) {
                                        // The stored account is the composed number, not the raw
                                        // text typed in.
                                        Task.engine().setAccount(number)
                                        startMainActivity2()
                                    }
                                })

                            }

                            // Transport failures only show a toast; the user stays on this screen.
                            override fun onFailure(code: Int, message: String) {
                                dismissProgress()
                                ToastUtils.show("登录失败${message}")
                            }

                        })
                }

            }

        })
    }

    /**
     * Shows one mode's inputs and hides the other's. It then re-anchors the login button under
     * regin_hint or forgetpassword, whichever is visible.
     */
    fun setModeView() {
        if (isPhoneLogin) {
            phone_number.visibility = View.VISIBLE
            regin_hint.visibility = View.VISIBLE
            accountEditText.visibility = View.GONE
            passwordEditText.visibility = View.GONE
            findViewById<ImageView>(R.id.showPassword).visibility = View.GONE
            forgetpassword.visibility = View.GONE
            val layoutParams =
                loginButton.getLayoutParams() as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = R.id.regin_hint
            // Reassigning the params makes the new top constraint take effect.
            loginButton.setLayoutParams(layoutParams);
            loginButton.text = LanguageUtils.getLanguageString(R.string.get_verification_code)

        } else {
            phone_number.visibility = View.GONE
            regin_hint.visibility = View.GONE
            accountEditText.visibility = View.VISIBLE
            passwordEditText.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.showPassword).visibility = View.VISIBLE
            forgetpassword.visibility = View.VISIBLE
            val layoutParams =
                loginButton.getLayoutParams() as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = R.id.forgetpassword
            loginButton.setLayoutParams(layoutParams);
            loginButton.text = LanguageUtils.getLanguageString(R.string.app_login)

        }
    }

    /**
     * Distinct from 10001, the verification request, so onActivityResult can tell the two flows
     * apart.
     */
    private val requestCode = 10000

    /**
     * Registers the device id before leaving.
     */
    fun startMainActivity2() {
        NetUtil.addDeviceId(object : HttpCallBack<BaseResponse<Any>> {
            override fun onResponse(response: BaseResponse<Any>) {
                // On code "200" the screen always finishes, but MainActivity starts only when name
                // is "MyFragment". Any other code shows the message and stays.
                if (response.code == "200") {
                    if (TextUtils.equals("MyFragment", name))
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                } else
                    ToastUtils.show(response.message)
            }

            // A failed registration still proceeds just like success, so network errors do not
            // block leaving the screen.
            override fun onFailure(code: Int, message: String) {
                if (TextUtils.equals("MyFragment", name))
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Assigned only in showPrivacyDialog. The cancel and confirm handlers read it after show, so
     * it is set by then.
     */
    lateinit var privacyDialog: Dialog
    /**
     * Each call inflates a fresh view and replaces privacyDialog with a new dialog.
     */
    fun showPrivacyDialog() {
        val inflate =
            layoutInflater.inflate(R.layout.privacy_dialog, null)
        val cancelTv = inflate.findViewById<TextView>(R.id.cancle)
        val confirm = inflate.findViewById<TextView>(R.id.confirm)
        val server_text = inflate.findViewById<TextView>(R.id.server_text)
        val priavc_text = inflate.findViewById<TextView>(R.id.priavc_text)
        ViewColorUtils.setColor(
            inflate.findViewById(R.id.view),
            ContextCompat.getColor(this, R.color.color_1b82d2)
        )
        ViewColorUtils.setColor(inflate, ContextCompat.getColor(this, R.color.white))
        priavc_text.setOnClickListener { startPrivace() }
        server_text.setOnClickListener { startServer() }
        cancelTv.setOnClickListener { privacyDialog.dismiss() }
        confirm.setOnClickListener { finishPrivacyDialog() }
        privacyDialog = CommonDialog.createDialog(
            this,
            inflate,
            AppUtils.getWidth(this) - AppUtils.dip2px(this, 64),
            0, 0
        )
        privacyDialog.show()
    }

    /**
     * Opens the in-app web page with the privacy link, the same link the second span uses.
     */
    private fun startPrivace() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title", LanguageUtils.getLanguageString(R.string.app_about_privacy))
        intent.putExtra("url", Commont.PROTOCOL)
        startActivity(intent)
    }

    /**
     * Opens the terms-of-service link, the same link the first span uses.
     */
    private fun startServer() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title", LanguageUtils.getLanguageString(R.string.app_about_terms_of_service))
        intent.putExtra("url", Commont.SERVICE)
        startActivity(intent)
    }

    /**
     * Ticks the agreement box without starting a login.
     */
    private fun finishPrivacyDialog() {
        privacyDialog.dismiss()
        private_agreement.isChecked = true
    }

    override fun getLayout(): Int {
        return R.layout.activity_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reached only when the verification screen returns 10002 for request 10001; the
        // device-registration step then finishes this screen.
        if (requestCode == 10001 && resultCode == 10002) {
            startMainActivity2()
        } else if (this.requestCode == requestCode) {
            // A back press from the country picker can return no data, which leaves the prefix
            // unchanged.
            if (null != data) {
                val code = data.getStringExtra("code")//电话号码的前缀
                val countryName = data.getStringExtra("countryName")//国家名称
                // Adding "" turns a missing "code" extra into the text "null" rather than null.
                phone_prefix.text = code + ""
            }
        }
    }
}
