/*
 * Shows one page in a WebView, titled from the extras, when a non-empty "url" extra is given.
 * Otherwise it lists the stored agreement addresses from SpUtils. A tapped entry loads in the same
 * screen: load hides the list and shows the WebView.
 */
package com.camera.ui.feedback

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.feature.common.SpUtils
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity

/**
 * The in-app web page: a title, a back control and a WebView that loads the "url" extra. Opened
 * without one, it lists the agreements that the splash stored and loads the one tapped.
 */
class WebPageActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // With a WebViewClient set, links open inside this WebView instead of handing off to
        // another app.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra(EXTRA_URL)
        // A non-empty url takes priority; a missing title shows as "".
        if (!url.isNullOrEmpty()) {
            load(url, intent.getStringExtra(EXTRA_TITLE) ?: "")
            return
        }
        findViewById<TextView>(R.id.tv_title).setText(R.string.agreements_title)
        // Each key is paired with its title text and stored address. Entries with no stored
        // address ("") are dropped, so list positions index this filtered list, not AGREEMENTS.
        val agreements = AGREEMENTS
            .map { (key, title) -> getString(title) to SpUtils.getString(key) }
            .filter { it.second.isNotEmpty() }
        val list = findViewById<ListView>(R.id.lv_agreements)
        list.visibility = View.VISIBLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, agreements.map { it.first })
        list.setOnItemClickListener { _, _, position, _ ->
            load(agreements[position].second, agreements[position].first)
        }
    }

    /**
     * The same screen switches from the list to the page, so the back control then finishes the
     * activity rather than returning to the list.
     */
    private fun load(url: String, title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<View>(R.id.lv_agreements).visibility = View.GONE
        val webView = findViewById<WebView>(R.id.web_view)
        webView.visibility = View.VISIBLE
        webView.loadUrl(url)
    }

    companion object {
        /**
         * These are the extra keys that BrowserLauncher fills.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /** The agreements' keys in the store, with their titles. */
        private val AGREEMENTS = listOf(
            "privacy_agreement" to R.string.privacy_agreement,
            "user_agreement" to R.string.user_agreement,
            "sdk_list_agreement" to R.string.sdk_list_agreement,
            "detailed_list_agreement" to R.string.detailed_list_agreement
        )
    }
}
