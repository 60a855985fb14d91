/*
 * Shows a share page in a WebView, with the user's token appended as a query parameter after the
 * "Bearer " text is removed. Before loading, it clears WebView databases, cookies, web storage,
 * form data and history, so the page starts without earlier stored state. A progress bar tracks
 * loading until the page finishes.
 */
package com.weldeno.flygonetwork.ui.activity

import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils
import com.weldeno.flygonetwork.utils.Task

class ReferrerCodeActivity : BaseActivity() {
    override fun initView() {
        findViewById<TextView>(R.id.comm_title).text =
            LanguageUtils.getLanguageString(R.string.app_homeleft_share_vip)
        val webview = findViewById<WebView>(com.aiguo.acgdareturnliapp.R.id.webView)
        webview.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The null check keeps this from failing on a layout without progressBar; the bar
                // is hidden once a page finishes.
                if (findViewById<ProgressBar>(R.id.progressBar) != null) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                super.onPageFinished(view, url)
            }
        })
        webview.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (findViewById<ProgressBar>(R.id.progressBar) != null) {
                    // If onPageFinished already hid the bar, a later load makes it visible again
                    // before the progress value is set.
                    if (findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        })
        //设置支持js
        val settings = webview.settings
        // JavaScript is enabled, while file access, saved form data and DOM storage are turned
        // off.
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.allowFileAccess = false
        settings.saveFormData = false
        settings.domStorageEnabled = false
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        val token = Task.engine().userToken
        // Removes the "Bearer " text from the stored token, e.g. "Bearer abc" becomes "abc", so
        // only the bare token goes into the URL.
        val realToken = token.replace("Bearer ", "")
        val url = Commont.SHAREPAGE_URL + "?token=" + realToken
        deleteDatabase("webview.db")
        deleteDatabase("webviewCache.db")
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
        WebStorage.getInstance().deleteAllData()
        webview.clearFormData()
        webview.clearHistory()
        webview.loadUrl(url) //设置访问的网址

    }

    override fun getLayout(): Int {
        return R.layout.activity_referrer_code
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    override fun initData() {
    }
}
