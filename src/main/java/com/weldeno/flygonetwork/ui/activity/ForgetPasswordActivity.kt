/*
 * Starts password recovery by collecting a phone number and passing it, with its country prefix,
 * to GetVerificationCodeActivity. The prefix TextView also opens CountryCodeActivity, and
 * onActivityResult writes the chosen code back into it. So the prefix shown when the user taps the
 * send button is the one forwarded.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.silder.CountryCodeActivity
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.ToastUtils
import com.weldeno.flygonetwork.utils.ViewColorUtils
import com.weldeno.flygonetwork.utils.ViewLayoutUtils

class ForgetPasswordActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_forget_password
    }

    override fun initData() {
    }

    /**
     * Both views are bound in initView; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var phone_number: EditText
    lateinit var getVerfiyCode: Button
    /**
     * Request code for the country picker, which onActivityResult checks to tell its result from
     * the verification request that uses 10001.
     */
    private val requestCode = 10004
    override fun initView() {
        phone_number = findViewById(R.id.phone_number)
        getVerfiyCode = findViewById(R.id.getVerfiyCode)
        val edit_bg = findViewById<View>(R.id.edit_bg)
        ViewColorUtils.setShapeStoreBg(
            edit_bg,
            ContextCompat.getColor(this, R.color.white),
            ContextCompat.getColor(this, R.color.color_E2E3EA),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        )
        ViewColorUtils.setShapeSolidBg(
            getVerfiyCode,
            ContextCompat.getColor(this, R.color.color_4270fe),
            ViewLayoutUtils.getDimensionDp(this, R.dimen.dp_5)
        )
        getVerfiyCode.setOnClickListener {
            val phone = phone_number.text.toString();
            // Only an empty field is rejected; unlike the password screen, nothing is trimmed, so
            // an entry of only spaces passes.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(LanguageUtils.getLanguageString(R.string.app_edit_phonenumber))
                return@setOnClickListener;
            }
            // Prefix and number are joined with no separator: "+1" and "5550100" give "+15550100".
            // The isForgetPassword extra marks the request as the recovery flow.
            val intent = Intent(this, GetVerificationCodeActivity::class.java);
            intent.putExtra(
                "phone_number",
                findViewById<TextView>(R.id.phone_prefix).text.toString() + phone
            );
            intent.putExtra("isForgetPassword", true);
            startActivityForResult(intent, 10001)
        }
        findViewById<TextView>(R.id.phone_prefix).setOnClickListener {
            startActivityForResult(Intent(this, CountryCodeActivity::class.java), requestCode);
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's result updates the prefix. A result for 10001, or a picker result
        // without data, leaves it unchanged.
        if (this.requestCode == requestCode) {
            if (data != null) {
                val code = data.getStringExtra("code")
                val countryName = data.getStringExtra("countryName")
                findViewById<TextView>(R.id.phone_prefix).text = code.toString()
            }
        }
    }

    override fun isNeedLogin() = false
}
