/*
 * Shows a web page in an embedded WebView, taking the url, the toolbar title and an analytics
 * event name from the intent extras. An invalid url closes the activity; otherwise
 * initializeWebview installs a client that switches the loading state on page start and finish.
 * The same client sends http and https links tapped inside the page to an external browser. The
 * back arrow closes the screen, while the back key first steps back through the WebView history.
 */
package me.mapit.honda.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import me.mapit.honda.R
import me.mapit.honda.util.ActivityHelper

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // The default title is set first, so it stays unless a title extra replaces it below.
        findViewById<TextView>(com.mapitapp.R.id.toolbar_title).text = getString(R.string.maint_toolbar_title)
        val extras = intent.extras
        if (extras != null) {
            val url = extras.getString("url")
            // The !! is reached only after the url has passed this check.
            if (URLUtil.isValidUrl(url)) {
                initializeWebview(url!!)
            } else {
                // finish does not leave onCreate, so the title and event below are still applied.
                finish()
            }
            val title = extras.getString("title")
            if (title != null) {
                findViewById<TextView>(R.id.toolbar_title).text = title
            }

            val event = extras.getString("event")
            if (event != null) {
                // An empty event name is skipped rather than sent.
                if (event.isNotEmpty()) {
                    ActivityHelper.sendFirebaseEvent(this, event)
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

    }

    private fun initializeWebview(url: String) {
        // The client is installed before loadUrl, so the first page's start and finish callbacks
        // already reach setLoading.
        findViewById<WebView>(R.id.webview_section).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                setLoading(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                setLoading(false)
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                handler?.proceed("", "")
            }

            // Returning true in both branches means the WebView never handles navigation by
            // default. Web links open via ACTION_VIEW in another app, and any other url is loaded
            // explicitly by this view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val launchInSystemBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    this@WebViewActivity.startActivity(launchInSystemBrowser)
                } else {
                    view?.loadUrl(url)
                }
                return true
            }
        }
        findViewById<WebView>(R.id.webview_section).loadUrl(url)
        findViewById<WebView>(R.id.webview_section).settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true

        }
    }

    /**
     * Pressing back walks back through the page history first and closes the activity only when
     * there is nothing left to go back to.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webview_section).canGoBack()) {
            findViewById<WebView>(R.id.webview_section).goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The update goes through runOnUiThread, so callers on any thread can use it. The main layout
     * is hidden while loading, and ActivityHelper handles its own indicator.
     */
    fun setLoading(isLoading: Boolean) {
        runOnUiThread{
            findViewById<ConstraintLayout>(R.id.main_layout).visibility =
                    if (isLoading) View.GONE else View.VISIBLE
            ActivityHelper.setLoading(isLoading, this)
        }
    }
}
