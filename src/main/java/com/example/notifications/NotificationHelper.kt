/*
 * Shows store notifications on one high-importance channel and subscribes the device to a fixed
 * list of Firebase Messaging topics. On Android 8 and later, createNotificationChannels must run
 * before a notification is posted, because a notification that names a missing channel is not
 * shown there. Each notification carries its link in EXTRA_URL, which MainActivity reads when the
 * notification is tapped.
 */
package com.example.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.R
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

object NotificationHelper {

    const val CHANNEL_ID = "alraaed_store_notifications"

    // The Intent extra that carries a notification's link to MainActivity.
    const val EXTRA_URL = "com.example.extra.NOTIFICATION_URL"

    private val TOPICS = listOf("all", "deals", "orders")

    /**
     * Gives each notification its own id and PendingIntent request code. The counter lives only in
     * memory, so it starts again at 1 in each process.
     */
    private var nextNotificationId = 1

    fun createNotificationChannels(context: Context) {
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName(context.getString(R.string.notification_channel_name))
            .setDescription(context.getString(R.string.notification_channel_desc))
            .build()
        // Creating a channel whose id already exists only updates its name and description, so
        // calling this again on a later start is allowed.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    // FirebaseApp is set up here from the google-services strings, as no provider starts it; a
    // subscription that can't reach Google's servers fails in its own task.
    fun subscribeToTopics(context: Context) {
        FirebaseApp.initializeApp(context) ?: return
        val messaging = FirebaseMessaging.getInstance()
        TOPICS.forEach { messaging.subscribeToTopic(it) }
    }

    // Tapping the notification opens the link in the app.
    fun showNotification(context: Context, title: String, body: String, url: String) {
        // Request codes differ from one notification to the next, for example 1 and then 2. So
        // FLAG_UPDATE_CURRENT on the second notification cannot overwrite the first one's extra,
        // and each tap opens its own link.
        val id = nextNotificationId++
        val intent = Intent(context, MainActivity::class.java)
            .putExtra(EXTRA_URL, url)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context,
            id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
