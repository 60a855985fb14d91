/*
 * Base for the app's activities. onCreate checks login, sets the layout from getLayout, calls
 * initView before initData, and then makes an optional back view finish the activity. Subclasses
 * that let users in without logging in override isNeedLogin. It also keeps one reusable progress
 * dialog and builds a success dialog with a message and a confirm button.
 */
package com.weldeno.flygonetwork.ui.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.aiguo.acgdareturnliapp.R
import com.weldeno.flygonetwork.ShadowsocksApplication
import com.weldeno.flygonetwork.ui.dialog.CommonDialog
import com.weldeno.flygonetwork.utils.AppUtils
import com.weldeno.flygonetwork.utils.UserModel
import com.weldeno.flygonetwork.utils.ViewColorUtils

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created by showProgress on first use and reused after that; dismissProgress does nothing
     * while it is still null.
     */
    var progress: AlertDialog? = null
    /**
     * Set in showRequestSuccess before the dialog is shown, so the confirm handler finds it
     * assigned.
     */
    lateinit var requestSuccessDialog: Dialog
    var builder: AlertDialog.Builder? = null
    lateinit var message: TextView
    open fun isNeedLogin() = true
    open fun setNeedLogin(isNeedLogin: Boolean) {}

    abstract fun getLayout(): Int
    abstract fun initData()
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When login is required and missing, the activity closes before setContentView, so
        // initView and initData never run.
        if (isNeedLogin() && !UserModel.checkLogin()){
            finish()
            return
        }
        setContentView(getLayout())
        initView()
        initData()
        // findViewById returns null when the layout has no back view, and ?.apply then skips the
        // listener.
        findViewById<ImageView>(R.id.back)?.apply {
            setOnClickListener { finish() }
        }
    }

    fun showProgress() {
        try {
            // The builder and the dialog are rebuilt only when either is missing; later calls
            // reuse the same dialog.
            if (builder == null || progress == null) {
                builder = AlertDialog.Builder(this, com.weldeno.flygonetwork.R.style.DialogProgress).setView(com.weldeno.flygonetwork.R.layout.view_progress_bar)
                progress = builder?.create()
                progress?.setCanceledOnTouchOutside(false)
            }
            progress?.let {
                // A dialog that is already showing is dismissed and shown again, so it is never
                // stacked.
                if (it.isShowing){
                    it.dismiss()
                }
            }
            progress?.show()
        }catch (e: Exception){
            // Failures are logged and handed to the application's track call instead of being
            // thrown to the caller.
            e.message?.let { Log.e("ERR", it) }
            ShadowsocksApplication.app.track(e)
        }

    }

    fun dismissProgress() {
        progress?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }

    }

    /**
     * 成功提示弹窗
     */
    fun showRequestSuccess(msg: String?, onClickListener: View.OnClickListener) {
        val rootView = LayoutInflater.from(this).inflate(com.weldeno.flygonetwork.R.layout.request_success_dialog, null)
        val confirm = rootView.findViewById<TextView>(com.weldeno.flygonetwork.R.id.confirm)
        message = rootView.findViewById(com.weldeno.flygonetwork.R.id.message)

        ViewColorUtils.setColor(rootView, ContextCompat.getColor(this, com.weldeno.flygonetwork.R.color.white))

        confirm.setOnClickListener {
            // The caller's listener runs before the dialog is dismissed.
            onClickListener.onClick(it)
            requestSuccessDialog.dismiss()
        }
        requestSuccessDialog = CommonDialog.createDialog(
                this, rootView, AppUtils.getWidth(this) - AppUtils.dip2px(this, 64), 0, 0)
        // A null msg leaves the message view with the text from its layout.
        msg?.let {
            message.text = it
        }
        requestSuccessDialog.show()
    }
}
