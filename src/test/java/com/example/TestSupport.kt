/*
 * Shared helpers for the Robolectric tests: they start MainActivity with a held Compose clock,
 * find its WebView, switch the shadowed network on or off, and build WebView requests and errors
 * to pass to a WebViewClient. launch calls setOnline before the activity exists, so the app sees
 * the chosen network state from its first check.
 */
package com.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.utils.UpdateChecker
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

// Starts the app as the launcher does (or with the given intent) and lets the clock run past the
// splash. The update check goes to a closed port on this machine unless a test set a server.
fun ComposeTestRule.launch(
    intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!,
    millis: Long = 1500,
    online: Boolean = true
): ActivityScenario<MainActivity> {
    setOnline(online)
    if (UpdateChecker.updateUrl.startsWith("https://shop.example")) UpdateChecker.updateUrl = "http://127.0.0.1:9/"
    // Holding the clock stops the splash timer from running while the activity starts. The millis
    // argument then sets exactly how far the app has got when launch returns.
    mainClock.autoAdvance = false
    val scenario = ActivityScenario.launch<MainActivity>(intent)
    mainClock.advanceTimeBy(millis)
    // Restored so that later waits and clicks in the test move the clock on by themselves.
    mainClock.autoAdvance = true
    return scenario
}

/**
 * onActivity runs the block on the main thread before returning, so the captured view is set by
 * the time it is read.
 */
fun ActivityScenario<MainActivity>.webView(): WebView {
    var webView: WebView? = null
    onActivity { webView = it.webView() }
    return webView!!
}

fun Activity.webView(): WebView = findWebView(window.decorView)!!

/**
 * Searches depth-first in child order, and the first WebView found wins. Null means the tree holds
 * none.
 */
private fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

// The network goes down or comes back, as ConnectivityManager tells its callbacks.
fun setOnline(online: Boolean) {
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    val connectivity = shadowOf(manager)
    // The default network is made active first so that activeNetwork returns a network to set
    // capabilities on. The same network object is then reused when going offline.
    connectivity.setDefaultNetworkActive(true)
    val network = manager.activeNetwork!!
    connectivity.setNetworkCapabilities(network, NetworkCapabilities.Builder().addCapability(NET_CAPABILITY_INTERNET).build())
    connectivity.setDefaultNetworkActive(online)
    // Every registered callback is called directly, so listeners in the app react as they would to
    // a real change.
    connectivity.networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
}

/**
 * Builds a main-frame GET request with no headers, for calling WebViewClient methods directly.
 */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Always reports a host lookup failure; only the description varies.
 */
fun error(description: String) = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = description
}
