/*
 * Checks the launcher start: first a splash with its loading indicator and the app name, then the
 * store page in the WebView. With the clock held by launch, the splash is still up at 900 ms and
 * gone by 1500 ms, which brackets the switch between those two times.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherShowsSplashForOneSecondThenTheStore() {
        compose.launch(millis = 900).use { scenario ->
            compose.onNodeWithTag("splash_screen").assertIsDisplayed()
            compose.onNodeWithTag("splash_loading_indicator").assertIsDisplayed()
            compose.onNodeWithText(app.getString(R.string.app_name)).assertIsDisplayed()
            compose.mainClock.advanceTimeBy(600)
            compose.onNodeWithTag("splash_screen").assertDoesNotExist()
            compose.onNodeWithTag("alraaed_webview_container").assertIsDisplayed()
            // The first page the WebView loads must be the store's start address.
            assertEquals("https://shop.example", shadowOf(scenario.webView()).lastLoadedUrl)
        }
    }
}
