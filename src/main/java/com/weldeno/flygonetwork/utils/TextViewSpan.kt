package com.weldeno.flygonetwork.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.weldeno.flygonetwork.ui.activity.WebViewActivity

/**
 * A link in a text that opens url in WebViewActivity, with title at the top.
 */
class TextViewSpan(private val context: Context, private val title: String?, private val url: String?) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
