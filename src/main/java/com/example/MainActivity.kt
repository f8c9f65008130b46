/*
 * Hosts the store's Compose UI and picks the page it opens: the store address by default, or the
 * link a tapped notification put in the EXTRA_URL extra, whether the activity is newly created or
 * already running.
 */
package com.example

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.notifications.NotificationHelper
import com.example.ui.AlRaaedApp

class MainActivity : ComponentActivity() {

    // The store's address, or the link of the notification that opened the app.
    private var url by mutableStateOf("https://shop.example")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(NotificationHelper.EXTRA_URL)?.let { url = it }
        setContent {
            MaterialTheme {
                AlRaaedApp(initialUrl = url)
            }
        }
    }

    /**
     * A notification tap reaches an already running activity here, because its intent carries
     * SINGLE_TOP and CLEAR_TOP. setIntent makes later intent reads see this newer intent, and
     * setting url recomposes the content with the new link.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.getStringExtra(NotificationHelper.EXTRA_URL)?.let { url = it }
    }
}
