/*
 * Robolectric tests that launch MainActivity and drive its WebView by calling the WebViewClient
 * and WebChromeClient callbacks directly. They then check the Compose UI, the started intents, the
 * history and the WebView settings. They cover the progress bar, the routing of app links,
 * pull-to-refresh, the Back key and the file chooser.
 */
package com.example

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebSettings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.espresso.Espresso.pressBackUnconditionally
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BrowseTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun pageLoadDrivesTheProgressBarAndAppLinksLeaveTheApp() {
        compose.launch().use { scenario ->
            val webView = scenario.webView()
            val client = webView.webViewClient
            // Full progress plus a finished page must remove the bar, and a new page starting at
            // 40 percent must bring it back.
            webView.webChromeClient!!.onProgressChanged(webView, 100)
            client.onPageFinished(webView, "https://shop.example")
            compose.onNodeWithTag("webview_progress_bar").assertDoesNotExist()
            client.onPageStarted(webView, "https://shop.example/cart", null)
            webView.webChromeClient!!.onProgressChanged(webView, 40)
            compose.onNodeWithTag("webview_progress_bar").assertExists()

            assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.example/p/7")))
            // Clearing the started-activity queue makes nextStartedActivity below return the
            // intent fired for the tel: link.
            shadowOf(app).clearNextStartedActivities()
            assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:+9647700000000")))
            val call = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, call.action)
            assertEquals("tel:+9647700000000", call.dataString)
        }
    }

    @Test
    fun intentLinksAreParsedAndLinksNoAppOpensAreDropped() {
        compose.launch().use { scenario ->
            val webView = scenario.webView()
            shadowOf(app).clearNextStartedActivities()
            val link = "intent://send?text=hi#Intent;scheme=whatsapp;package=com.whatsapp;end"
            assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request(link)))
            val started = shadowOf(app).nextStartedActivity
            assertEquals("com.whatsapp", started.`package`)
            assertEquals("whatsapp://send?text=hi", started.dataString)

            // With activity checks on, Robolectric throws when no app resolves the intent. So the
            // market: link fails to start, yet shouldOverrideUrlLoading still returns true, and
            // the link is dropped.
            shadowOf(app).checkActivities(true)
            assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, request("market://details?id=x")))
        }
    }

    @Test
    fun pullToRefreshReloadsThePageFromTheNetworkWhenOnline() {
        compose.launch().use { scenario ->
            val webView = scenario.webView()
            // The layout calls its listener when the pull's spinner animation ends, which needs
            // real drawing here; the test calls it as that animation would.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(webView.parent) as SwipeRefreshLayout.OnRefreshListener
            // Forcing cache-only first shows that a refresh switches the WebView back to network
            // loading before it reloads once.
            webView.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
            listener.onRefresh()
            assertEquals(1, shadowOf(webView).reloadInvocations)
            assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
        }
    }

    @Test
    fun backGoesBackInTheStoreElseClosesTheApp() {
        compose.launch().use { scenario ->
            val webView = shadowOf(scenario.webView())
            // Two history entries let the first Back go back inside the WebView; the second Back
            // finishes the activity.
            webView.pushEntryToHistory("https://shop.example")
            webView.pushEntryToHistory("https://shop.example/cart")
            pressBackUnconditionally()
            assertEquals(1, webView.goBackInvocations)
            scenario.onActivity { assertFalse(it.isFinishing) }
            pressBackUnconditionally()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun fileInputGetsThePickedFilesOrNullOnCancel() {
        compose.launch().use { scenario ->
            val webView = scenario.webView()
            val received = mutableListOf<List<Uri>?>()
            val photo = Uri.parse("content://files/photo.jpg")
            val invoice = Uri.parse("content://files/invoice.pdf")
            // Each pick opens the chooser with a callback that records the result. It then takes
            // the ACTION_GET_CONTENT intent the activity started and answers it with the given
            // result code and data.
            fun pick(resultCode: Int, result: Intent?) {
                assertTrue(webView.webChromeClient!!.onShowFileChooser(webView, ValueCallback { received += it?.toList() }, null))
                scenario.onActivity {
                    val picker = shadowOf(it).nextStartedActivityForResult
                    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
                    shadowOf(it).receiveResult(picker.intent, resultCode, result)
                }
            }
            // Three answers are checked in order: clipData with two items gives both URIs, a
            // single data URI gives one, and a cancel gives null.
            pick(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", photo).apply { addItem(ClipData.Item(invoice)) } })
            pick(Activity.RESULT_OK, Intent().setData(photo))
            pick(Activity.RESULT_CANCELED, null)
            assertEquals(listOf(listOf(photo, invoice), listOf(photo), null), received)
        }
    }
}

