/*
 * Lets a user set a new password after phone verification. The phone number and code arrive as
 * intent extras. The password field drives the submit button's colour and a show/hide toggle, and
 * the button sends all three values to NetUtil.forgetPassword. A "200" response opens a
 * confirmation dialog whose button opens LoginActivity, while any other response or a failed
 * request is shown as a toast. The progress indicator is shown before the request and dismissed in
 * both callbacks.
 */
package com.weldeno.flygonetwork.ui.activity

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.ui.dialog.CommonDialog
import com.weldeno.flygonetwork.utils.AppUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class ResetPasswordActivity : BaseActivity() {
    lateinit var back: ImageView
    lateinit var commonDialog: Dialog

    /**
     * Backing value for isNeedLogin; it starts false and changes only through setNeedLogin.
     */
    private var needLogin: Boolean = false;
    override fun isNeedLogin(): Boolean {
        return needLogin;
    }

    override fun setNeedLogin(isNeedLogin: Boolean) {
        needLogin = isNeedLogin;
    }

    /**
     * Both are filled in initView from the intent, and phone_number is also rewritten in place
     * when the button is pressed.
     */
    var phone_number: String = ""
    var code: String = ""
    override fun getLayout(): Int {
        return R.layout.activity_reset_password
    }

    override fun initData() {
    }

    override fun initView() {
        // Calling toString on a missing extra gives the text "null" rather than an empty string,
        // and that text would then be sent with the request.
        phone_number = intent.getStringExtra("phone_number").toString()
        ;
        code = intent.getStringExtra("verifictionCode").toString()
        ;
        back = findViewById(com.aiguo.acgdareturnliapp.R.id.back)
        val password: TextView = findViewById<TextView>(R.id.password)
        val loginButton: TextView = findViewById<TextView>(R.id.loginButton)
        // One corner radius, taken from dp_5, is reused for every background drawn on the button
        // and the field so that they stay matched.
        val dimensionDp: Int = ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        ViewColorUtils.setShapeSolidBg(
            loginButton,
            ContextCompat.getColor(this, R.color.color_dae3ff),
            dimensionDp
        )
        ViewColorUtils.setShapeStoreBg(
            password,
            ContextCompat.getColor(this, R.color.transparent),
            ContextCompat.getColor(this, R.color.color_E2E3EA),
            dimensionDp
        )
        // Only onTextChanged does any work here; the trimmed length decides the button colour.
        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // At 8 or more trimmed characters the button takes the active colour. Below 8 it
                // goes back to the pale colour only when the length is exactly 7, which is what
                // deleting one character from 8 gives. The button stays clickable whatever its
                // colour.
                if (password.text.toString().trim().length < 8) {
                    if (password.text.toString().trim().length == 7) {
                        ViewColorUtils.setShapeSolidBg(
                            loginButton,
                            ContextCompat.getColor(this@ResetPasswordActivity, R.color.color_dae3ff),
                            dimensionDp
                        )
                    }
                } else {
                    ViewColorUtils.setShapeSolidBg(
                        loginButton,
                        ContextCompat.getColor(this@ResetPasswordActivity, R.color.color_4270fe),
                        dimensionDp
                    )
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        //设置图标
        findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
        //展示或隐藏密码
        findViewById<ImageView>(R.id.showPassword).setOnClickListener(View.OnClickListener {
            // isShowPassword starts true, so the first tap masks the text and shows the
            // gone_password icon; each tap then flips the flag.
            if (isShowPassword) {
                //不可见密码
                password.transformationMethod = PasswordTransformationMethod.getInstance()
                //设置图标
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.gone_password)
            } else {
                //可见密码
                password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                //设置图标
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
            }
            isShowPassword = !isShowPassword
        })
        back.setOnClickListener {
            finish()
        }
        loginButton.setOnClickListener {
            // The prefix is stripped from the stored field, so a second press works on the number
            // that was already stripped.
            showProgress()
            // For example "+8613800000000" becomes "13800000000", while "+441234567" only loses
            // its plus and becomes "441234567".
            if (phone_number.startsWith("+86")) {
                phone_number = phone_number.replace("+86", "")
            } else {
                phone_number = phone_number.replace("+", "")
            }
            NetUtil.forgetPassword(
                phone_number,
                code,
                password.text.toString(),
                object : HttpCallBack<BaseResponse<Any>> {
                    override fun onResponse(response: BaseResponse<Any>) {
                        dismissProgress()
                        // Success is decided by the body's code field being the string "200"; any
                        // other value shows the server message instead.
                        if (response.code == "200") {
                            showFindSuccessDailog(response.message)
                        } else {
                            ToastUtils.show(response.message)
                        }
                    }

                    // On a failed request, the given message is appended to a fixed prefix in the
                    // toast.
                    override fun onFailure(code: Int, message: String) {
                        dismissProgress()
                        ToastUtils.show("重置密码失败" + message)
                    }
                })
        }
    }

    var isShowPassword: Boolean = true
    /**
     * Builds a new dialog on each call and stores it in commonDialog, which the confirm listener
     * dismisses, so the field is always assigned before that listener can run.
     */
    fun showFindSuccessDailog(mess: String?) {
        val view: View = layoutInflater.inflate(R.layout.unbind_hint_dialog, null)
        ViewColorUtils.setColor(view, ContextCompat.getColor(this, R.color.white))
        val hint: TextView = view.findViewById(R.id.hint)
        hint.text = "$mess"
        val confirm: TextView = view.findViewById(R.id.confirm)
        // Dismisses the dialog and then opens the login screen; this activity is not finished
        // here, so it stays on the back stack.
        confirm.setOnClickListener {
            commonDialog.dismiss()
            startActivity(
                Intent(
                    this@ResetPasswordActivity,
                    LoginActivity::class.java
                )
            )
        }
        // The dialog width is the screen width minus 32dp, e.g. 1080px at 3x density gives 1080 -
        // 96 = 984px.
        val width: Int = AppUtils.getWidth(this) - AppUtils.dip2px(this, 32)
        commonDialog = CommonDialog.createDialog(this, view, width, 0, 0)
        if (!commonDialog.isShowing) {
            commonDialog.show()
        }
    }

}
