/*
 * Lets the user set a new password. initView wires the submit button to update and an eye icon
 * that switches the field between masked and plain text. update checks the field, sends the
 * trimmed text through NetUtil.editPwd, and reports the result in a toast, closing the screen on
 * success.
 */
package com.weldeno.flygonetwork.ui.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.bean.responseBean.BaseResponse
import com.weldeno.flygonetwork.bean.responseBean.UserBean
import com.weldeno.flygonetwork.inter.HttpCallBack
import com.weldeno.flygonetwork.net.NetUtil
import com.weldeno.flygonetwork.utils.getDp
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils

class EditPwdActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_edit_pwd
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.comm_title).text =
            LanguageUtils.getLanguageString(R.string.app_edit_password)
        val button2 = findViewById<Button>(R.id.button2)
        ViewColorUtils.setShapeSolidBg(
            button2,
            ContextCompat.getColor(this, R.color.color_4270fe),
            getDp(5)
        )
        button2.setOnClickListener {
            update()
        }

        findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
        findViewById<ImageView>(R.id.showPassword).setOnClickListener {
            // The flag records the state the next tap moves away from: true masks the field and
            // shows gone_password, false reveals the text. The flag flips after either branch, so
            // taps alternate.
            if (isShowPassword) {
                findViewById<EditText>(R.id.editTextTextPassword).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.gone_password)
            } else {
                findViewById<EditText>(R.id.editTextTextPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.showPassword).setImageResource(R.drawable.show_password)
            }
            isShowPassword = !isShowPassword
        }

    }

    private fun update() {
        val newPwd = findViewById<EditText>(R.id.editTextTextPassword).text.toString()
        // Blank or whitespace-only input is rejected here with a prompt, and no request is sent.
        if (newPwd.trim().isEmpty()) {
            ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_edit_input_password))
            return
        }
        // The trimmed value is what gets sent, so " abc " goes out as "abc".
        NetUtil.editPwd(newPwd.trim(), object : HttpCallBack<BaseResponse<UserBean>> {
            override fun onResponse(response: BaseResponse<UserBean>) {
                // Success is judged by the string code "200" in the body. Any other code shows the
                // server's message and keeps the screen open.
                if (response.code == "200") {
                    ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_edit_success))
                    finish()
                } else {
                    ToastUtils.show(response.message)
                }
            }

            // A failure gives feedback only when it carries a message; a null message shows
            // nothing.
            override fun onFailure(code: Int, message: String?) {
                if(message!=null)
                ToastUtils.show(message)
            }
        })
    }

    /**
     * Starts true, so the first tap on the eye icon masks the field.
     */
    var isShowPassword = true

}
