package com.example.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import com.example.utils.NetworkMonitor

object WebViewConfig {

    // The store's pages need JavaScript and DOM storage; file and content access let a page's file
    // input upload what the picker returns.
    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings(webView: WebView, context: Context) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            displayZoomControls = false
            // Offline, pages come from the cache only, as AlRaaedApp switches it later on.
            cacheMode = if (isNetworkAvailable(context)) {
                WebSettings.LOAD_DEFAULT
            } else {
                WebSettings.LOAD_CACHE_ONLY
            }
        }
    }

    fun isNetworkAvailable(context: Context): Boolean = NetworkMonitor.isConnected(context)
}
