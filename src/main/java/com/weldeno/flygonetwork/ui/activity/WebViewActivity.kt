/*
 * Shows a page in a WebView, taking the title and url from intent extras and showing a progress
 * bar while loading. initView sets the WebView options: JavaScript, wide viewport and overview
 * mode are on, while file access, form data saving and DOM storage are off. A chrome client shows
 * the bar and updates its progress as the page loads, and a view client hides it when the page
 * finishes. isNeedLogin reports whatever setNeedLogin last stored, false by default.
 */
package com.weldeno.flygonetwork.ui.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.StringUtils

class WebViewActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_web_view
    }

    private var needLogin:Boolean = false
    public override fun isNeedLogin(): Boolean {
        return needLogin
    }

    override fun setNeedLogin(isNeedLogin: Boolean) {
        needLogin = isNeedLogin
    }

    override fun initView() {
        var title = intent.getStringExtra("title")
        var url = intent.getStringExtra("url")
        findViewById<TextView>(R.id.comm_title).setText(StringUtils.isEmpty(title))
        val mWebView = findViewById<WebView>(R.id.webView)
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = false //设置是否允许webview使用File协议
        webSettings.saveFormData = false
        webSettings.domStorageEnabled = false

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // This second assignment replaces NARROW_COLUMNS, so SINGLE_COLUMN is the layout algorithm
        // in effect.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // findViewById returns null when the layout has no view with this id, so the bar
                // is hidden only when it exists.
                if (findViewById<ProgressBar>(R.id.progressBar)!=null){
                    (findViewById<ProgressBar>(R.id.progressBar)).visibility = View.GONE
                }
                super.onPageFinished(view, url)
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (findViewById<ProgressBar>(R.id.progressBar)!=null){
                    // A bar hidden by an earlier onPageFinished is made visible again, so a later
                    // load shows its progress too.
                    if ((findViewById<ProgressBar>(R.id.progressBar)).visibility == View.GONE) {
                        (findViewById<ProgressBar>(R.id.progressBar)).visibility = View.VISIBLE
                    }
                    (findViewById<ProgressBar>(R.id.progressBar)).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        // With no "url" extra nothing is loaded and the WebView stays blank.
        url?.let { mWebView.loadUrl(it) }
    }

    override fun initData() {
    }
}
