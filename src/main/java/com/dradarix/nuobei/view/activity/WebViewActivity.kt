/*
 * Loads once in onCreate from two intent extras; a missing extra becomes an empty string.
 */
package com.dradarix.nuobei.view.activity

import android.os.Bundle
import android.webkit.WebViewClient
import app.ui.listeners.NavigationClickListener
import com.dradarix.nuobei.databinding.ActivityWebViewBinding

/** Shows the page of the "url" extra under the "title" extra; back closes it. */
class WebViewActivity : BaseActivity() {
    lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setTitle(intent.getStringExtra("title") ?: "")
        binding.titleBar.setBackOnClickListener(NavigationClickListener(this, 6))
        // With a WebViewClient set, links open inside this view rather than in an external
        // browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
