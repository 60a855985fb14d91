/*
 * Shows the page at Commont.LINKPAGE_URL in a WebView below a title bar whose back icon is hidden.
 * onViewCreated configures the WebView and installs a client that hands every link to another app.
 * It also installs a chrome client that drives the progress bar until the page finishes. Each
 * callback looks the progress bar up again and checks it against the fragment's view, because
 * callbacks can fire after that view is gone.
 */
package com.weldeno.flygonetwork.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.weldeno.flygonetwork.R
import com.weldeno.flygonetwork.utils.Commont
import com.weldeno.flygonetwork.utils.LanguageUtils

class UseFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_home_use, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.comm_title).text = LanguageUtils.getLanguageString(R.string.home_daohang)
        requireView().findViewById<ImageView>(R.id.back).isVisible = false
        val webView = view.findViewById<WebView>(com.aiguo.acgdareturnliapp.R.id.webView)
        val webSettings: WebSettings = webView.settings
        //允许js脚本
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // File access and saved form data are turned off for this page.
        webSettings.allowFileAccess = false
        webSettings.saveFormData = false
        webSettings.domStorageEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;

        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView on its first page; each link tap opens the URL in
            // whatever app handles ACTION_VIEW instead.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = Uri.parse(request?.url.toString())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // The fragment's view may already be destroyed when this fires, and requireView
                // would then throw, so the null check comes first.
                if (this@UseFragment.view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (this@UseFragment.view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                    // Shows the bar again if an earlier onPageFinished hid it, then sets its
                    // progress, which runs from 0 to 100.
                    if (requireView().findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE) requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        // History is cleared before the load, so the WebView starts with no back stack.
        webView.clearHistory()
        webView.loadUrl(Commont.LINKPAGE_URL)
    }
}
