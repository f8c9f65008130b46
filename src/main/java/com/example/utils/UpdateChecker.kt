package com.example.utils

import com.example.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object UpdateChecker {

    // The update document's address: the store's own by default; a run points it at another
    // server with the system property alraaed.updateUrl, a test by setting it.
    var updateUrl: String = System.getProperty("alraaed.updateUrl") ?: "https://shop.example/app/update.json"

    // Reads {"versionCode", "versionName", "downloadUrl", "releaseNotes"} off the main thread. Any
    // failure (no connection, an HTTP error, malformed JSON) gives null.
    suspend fun checkForUpdates(): AppUpdateInfo? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(updateUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                val versionCode = json.getInt("versionCode")
                AppUpdateInfo(
                    hasUpdate = versionCode > BuildConfig.VERSION_CODE,
                    latestVersionCode = versionCode,
                    latestVersionName = json.getString("versionName"),
                    downloadUrl = json.getString("downloadUrl"),
                    releaseNotes = json.optString("releaseNotes")
                )
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
