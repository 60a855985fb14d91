/*
 * Fills the about screen with a title, a contact line and an official-site line, tinting each
 * line's text from the full-width colon to the end, and attaches four click handlers. Two rows
 * open WebViewActivity with title and url extras for the privacy and terms pages. The other two
 * rows open the official URL in an outside app through a chooser. All setup happens in initView,
 * and initData does nothing.
 */
package com.weldeno.flygonetwork.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.StringUtils
import com.weldeno.flygonetwork.utils.ToastUtils

class AboutActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_about
    }
    override fun initView() {
        findViewById<TextView>(R.id.comm_title).text = LanguageUtils.getLanguageString(R.string.app_about_about_name)
        var text1 = LanguageUtils.getLanguageString(R.string.app_about_about_qq)
        // The tinted span starts at the full-width colon, so the colon and everything after it
        // take the color; for "QQ：123" the span runs from 2 to 6.
        var firstindex = text1.indexOf("：")
        var lastIndex = text1.length
        findViewById<TextView>(R.id.qq_text).text = StringUtils.setSpanColor(text1,firstindex,lastIndex,ContextCompat.getColor(this, R.color.color_4270FE))
        // The URL is appended after the localized label, so the tinted span covers the colon and
        // the whole address.
        var text2 = LanguageUtils.getLanguageString(R.string.app_about_official) + Commont.OFFICIAL_URL
        var firstindex2 = text2.indexOf("：")
        var lastIndex2 = text2.length
        findViewById<TextView>(R.id.guanwang_text).text = StringUtils.setSpanColor(text2,firstindex2,lastIndex2,ContextCompat.getColor(this, R.color.color_4270FE))
        // WebViewActivity gets the page through the extra keys title and url, and the view4
        // handler below passes the same keys with the service link.
        findViewById<View>(R.id.view3).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", LanguageUtils.getLanguageString(R.string.app_about_privacy))
            intent.putExtra("url", Commont.PROTOCOL)
            startActivity(intent)
        }
        findViewById<View>(R.id.view4).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", LanguageUtils.getLanguageString(R.string.app_about_terms_of_service))
            intent.putExtra("url", Commont.SERVICE)
            startActivity(intent)
        }
        findViewById<View>(R.id.view5).setOnClickListener {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(Commont.OFFICIAL_URL)
                // resolveActivity is checked first, so a device with no app for the link shows a
                // toast instead of failing in startActivity.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(Intent.createChooser(intent, LanguageUtils.getLanguageString(R.string.app_about_switch_web)))
                } else {
                    ToastUtils.showCenter(LanguageUtils.getLanguageString(R.string.app_about_link_faile))
                }
            } catch (e: Exception) {
                // An exception from Uri.parse or startActivity ends here and shows a different
                // message from the no-handler case above.
                e.printStackTrace()
                ToastUtils.showCenter(LanguageUtils.getLanguageString(R.string.app_about_address_faile))
            }
        }
        // view1 repeats the view5 handler step for step, so a change to one needs the same change
        // in the other.
        findViewById<View>(R.id.view1).setOnClickListener {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(Commont.OFFICIAL_URL)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(Intent.createChooser(intent, LanguageUtils.getLanguageString(R.string.app_about_switch_web)))
                } else {
                    ToastUtils.showCenter(LanguageUtils.getLanguageString(R.string.app_about_link_faile))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showCenter(LanguageUtils.getLanguageString(R.string.app_about_address_faile))
            }
        }
    }

    override fun initData() {
    }
}
