/*
 * Activity that loads the "url" extra in a JavaScript-enabled WebView; its back button finishes
 * the activity.
 */
package com.sollario.feedapp

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

/** Shows the "url" extra in a WebView, with a back button. */
class webview : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps navigation inside this WebView instead of passing links
            // to another app.
            webViewClient = WebViewClient()
            // Without a "url" extra the view stays blank.
            intent.getStringExtra("url")?.let { loadUrl(it) }
        }
    }
}
