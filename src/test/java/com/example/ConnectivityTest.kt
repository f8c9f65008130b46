/*
 * Robolectric tests of how MainActivity reacts to losing and regaining the network. They cover the
 * offline banner and its reload, the back-online notice and its timing, the cache mode switch, and
 * when the full offline screen appears.
 */
package com.example

import android.webkit.WebSettings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ConnectivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun offlineBannerReloadsAndTheRestoredNoticeShowsForThreeAndAHalfSeconds() {
        compose.launch(online = false).use { scenario ->
            val webView = scenario.webView()
            // Starting offline leaves the WebView loading from its cache only.
            assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.settings.cacheMode)
            compose.onNodeWithText(app.getString(R.string.offline_banner_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.reload_now)).performClick()
            assertEquals(1, shadowOf(webView).reloadInvocations)

            // With auto-advance off, the Compose clock moves only through advanceTimeBy, so the
            // notice's timing can be checked step by step.
            compose.mainClock.autoAdvance = false
            setOnline(true)
            compose.mainClock.advanceTimeBy(500)
            compose.onNodeWithTag("offline_banner").assertDoesNotExist()
            compose.onNodeWithTag("online_restored_banner").assertIsDisplayed()
            assertEquals(WebSettings.LOAD_DEFAULT, webView.settings.cacheMode)
            // The notice is still shown at 3300 ms after going online and is gone by 4300 ms,
            // which brackets how long it stays.
            compose.mainClock.advanceTimeBy(2800)
            compose.onNodeWithTag("online_restored_banner").assertIsDisplayed()
            compose.mainClock.advanceTimeBy(1000)
            compose.onNodeWithTag("online_restored_banner").assertDoesNotExist()
        }
    }

    @Test
    fun loadErrorWhileOfflineShowsTheOfflineScreenToRetryOrOpenTheCachedStore() {
        compose.launch(online = false).use { scenario ->
            val webView = scenario.webView()
            val client = webView.webViewClient
            // A main-frame error while offline shows the offline screen with the raw error text.
            // Retry hides the screen and reloads once.
            client.onReceivedError(webView, request("https://shop.example"), error("net::ERR_INTERNET_DISCONNECTED"))
            compose.onNodeWithText("net::ERR_INTERNET_DISCONNECTED").assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.offline_title)).assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.retry)).performClick()
            compose.onNodeWithTag("offline_view").assertDoesNotExist()
            assertEquals(1, shadowOf(webView).reloadInvocations)

            // After a new page starts and then fails, opening the stored store loads that started
            // page from the cache only.
            client.onPageStarted(webView, "https://shop.example/cart", null)
            client.onReceivedError(webView, request("https://shop.example/cart"), error("net::ERR_INTERNET_DISCONNECTED"))
            compose.onNodeWithTag("offline_open_store_button").performClick()
            compose.onNodeWithTag("offline_view").assertDoesNotExist()
            assertEquals(WebSettings.LOAD_CACHE_ONLY, webView.settings.cacheMode)
            assertEquals("https://shop.example/cart", shadowOf(webView).lastLoadedUrl)
        }
    }

    @Test
    fun onlyAFailedPageWhileOfflineShowsTheOfflineScreen() {
        compose.launch().use { scenario ->
            val webView = scenario.webView()
            // An error while online shows no offline screen. Once offline, an error for a
            // sub-resource such as an image is ignored too, since only main-frame errors are
            // passed on.
            webView.webViewClient.onReceivedError(webView, request("https://shop.example"), error("net::ERR_TIMED_OUT"))
            compose.onNodeWithTag("offline_view").assertDoesNotExist()
            setOnline(false)
            webView.webViewClient.onReceivedError(webView, request("https://shop.example/logo.png", mainFrame = false), error("net::ERR_FAILED"))
            compose.onNodeWithTag("offline_view").assertDoesNotExist()
        }
    }
}
