package com.example

import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
        val context = ApplicationProvider.getApplicationContext<Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            compose.onNodeWithTag("splash_screen").assertIsDisplayed()
            compose.onNodeWithTag("splash_loading_indicator").assertIsDisplayed()
            compose.onNodeWithText(context.getString(R.string.app_name)).assertIsDisplayed()
            compose.mainClock.advanceTimeBy(900)
            compose.onNodeWithTag("splash_screen").assertExists()
            compose.mainClock.advanceTimeBy(600)
            compose.onNodeWithTag("splash_screen").assertDoesNotExist()
            compose.onNodeWithTag("alraaed_webview_container").assertIsDisplayed()
            scenario.onActivity { activity ->
                val webView = findWebView(activity.window.decorView)
                assertEquals("https://shop.example", shadowOf(webView).lastLoadedUrl)
            }
        }
    }
}
