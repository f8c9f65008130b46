/*
 * Drives MainActivity under Robolectric to check three things: the notification setup at start,
 * the test notifications sent from the settings dialog, and the links that notifications carry.
 * The first two tests start the app through launch. They answer the permission prompt by hand,
 * since a shadowed activity never shows one. The last test builds the activity from a
 * notification's tap intent. Posted notifications are read back from the shadow
 * NotificationManager after each action.
 */
package com.example

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.content.Intent
import android.app.Activity.RESULT_OK
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.notifications.NotificationHelper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class NotificationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so each read returns the notifications posted up to that moment rather
     * than a list taken once.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    // Answers the app's pending permission request as the system's permission screen does.
    private fun ActivityScenario<MainActivity>.answerPermissionRequest(grant: Boolean) = onActivity {
        // The permission request arrives as an activity started for result. This line fails if
        // none is pending.
        val request = shadowOf(it).nextStartedActivityForResult.intent
        assertEquals(listOf(POST_NOTIFICATIONS), request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // The grant is applied in the shadow application before the reply, so any later permission
        // check by the app agrees with the result it receives.
        if (grant) shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val result = if (grant) PERMISSION_GRANTED else PERMISSION_DENIED
        // Intent(request) copies the request, so the reply carries the requested names alongside
        // the single result.
        shadowOf(it).receiveResult(request, RESULT_OK, Intent(request).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
    }

    @Test
    fun startCreatesTheChannelSubscribesAndAsksForThePermissionAfterOneAndAHalfSeconds() {
        // At 1400 ms the prompt's 1500 ms mark has not been reached, so the channel and Firebase
        // must already exist while no permission has been requested. The next 200 ms reach 1600
        // ms, and the prompt must then be pending.
        compose.launch(millis = 1400).use { scenario ->
            val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(NotificationHelper.CHANNEL_ID)
            assertEquals(app.getString(R.string.notification_channel_name), channel.name)
            assertFalse(FirebaseApp.getApps(app).isEmpty())
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
            compose.mainClock.advanceTimeBy(200)
            scenario.answerPermissionRequest(grant = true)
            compose.onNodeWithTag("notification_settings_button").performClick()
            compose.onNodeWithText("الإشعارات مفعلة بنجاح وتستقبل تنبيهات العروض والطلبات").assertExists()
        }
    }

    @Test
    fun dialogPostsTheTwoTestNotificationsOnlyWithThePermission() {
        // At 1600 ms the start-up prompt is already pending and has to be answered before the
        // dialog can be used.
        compose.launch(millis = 1600).use { scenario ->
            scenario.answerPermissionRequest(grant = false) // the prompt at start
            compose.onNodeWithTag("notification_settings_button").performClick()
            compose.onNodeWithTag("send_deal_notification_button").performClick()
            // Without the permission, the deal button posts nothing and instead raises a second
            // request, which is answered just below with a grant.
            assertEquals(0, notifications.size)
            scenario.answerPermissionRequest(grant = true)
            compose.onNodeWithTag("send_deal_notification_button").performClick()
            compose.onNodeWithTag("send_order_notification_button").performClick()
            // Both notifications are listed in posting order, with the deal notification first.
            assertEquals(
                listOf("🔥 عرض حصري من محل الياسمين!", "📦 تحديث حالة طلبك - محل الياسمين"),
                notifications.map { shadowOf(it).contentTitle.toString() }
            )
            assertEquals("تم تجهيز طلبك بنجاح وهو في طريقه للتوصيل السريع إليك!", shadowOf(notifications[1]).contentText)
            compose.onNodeWithTag("dismiss_notification_dialog").performClick()
            compose.onNodeWithTag("send_deal_notification_button").assertDoesNotExist()
        }
    }

    @Test
    fun aNotificationsLinkOpensInTheStore() {
        NotificationHelper.showNotification(app, "عرض", "خصم", "https://shop.example/offers")
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        // The activity is built directly instead of through launch, so it starts from the
        // notification's tap intent rather than the launcher intent.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        compose.waitForIdle()
        val webView = shadowOf(activity.get().webView())
        assertEquals("https://shop.example/offers", webView.lastLoadedUrl)
        // Delivering a new intent to the running activity must make the WebView load the link
        // carried in that intent.
        activity.newIntent(Intent(app, MainActivity::class.java).putExtra(NotificationHelper.EXTRA_URL, "https://shop.example/orders/7"))
        compose.waitForIdle()
        assertEquals("https://shop.example/orders/7", webView.lastLoadedUrl)
    }
}
