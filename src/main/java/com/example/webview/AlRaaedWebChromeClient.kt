/*
 * Forwards WebView progress, page titles and file-chooser requests to the lambdas given at
 * construction, so the UI can react without subclassing.
 */
package com.example.webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class AlRaaedWebChromeClient(
    private val onProgressChanged: (Int) -> Unit,
    private val onReceivedTitle: (String) -> Unit,
    private val onShowFileChooser: (ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams?) -> Boolean
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        onProgressChanged.invoke(newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        // A null title is passed on as an empty string.
        onReceivedTitle.invoke(title.orEmpty())
    }

    /**
     * Returning true tells the WebView that filePathCallback will be invoked, with null on cancel
     * as BrowseTest checks. Returning false leaves the WebView's default handling.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean = onShowFileChooser.invoke(filePathCallback, fileChooserParams)
}
