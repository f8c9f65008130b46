/*
 * Serves update JSON from a local HttpServer and checks UpdateChecker against it, both through the
 * update dialog of a running app and by calling checkForUpdates directly. The server answers with
 * whatever bytes document holds at request time, so a test can change the reply between calls.
 * Before each test, UpdateChecker is pointed at this server. launch keeps that address because it
 * does not begin with the store's.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.utils.UpdateChecker
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Port 0 lets the system pick a free port, which is read back from server.address when the URL
     * is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var document = File("stubs/update-server/update.json").readBytes()

    @Before
    fun serveTheStandIn() {
        server.createContext("/update.json") { exchange ->
            exchange.sendResponseHeaders(200, document.size.toLong())
            exchange.responseBody.use { it.write(document) }
        }
        server.start()
        UpdateChecker.updateUrl = "http://127.0.0.1:${server.address.port}/update.json"
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun aNewerVersionShowsTheDialogWhoseButtonsOpenTheDownloadOrClose() {
        for (button in listOf("update_now_button", "update_later_button")) {
            compose.launch().use {
                compose.mainClock.advanceTimeBy(2000)
                // The check runs over real HTTP, outside the Compose clock, so the test waits up
                // to 5 s for the dialog rather than advancing time.
                compose.waitUntil(5000) { compose.onAllNodesWithTag(button).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("الإصدار 1.2.0").assertExists()
                compose.onNodeWithText("تحسينات في سرعة تصفح المتجر وإصلاح مشاكل رفع الملفات.").assertExists()
                compose.onNodeWithTag(button).performClick()
                compose.onNodeWithTag(button).assertDoesNotExist()
            }
        }
        // Drains every started activity. Only the update-now pass should have opened a view
        // intent, so exactly one download link is expected.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }
        assertEquals(listOf("https://shop.example/app/alraaed-store-1.2.0.apk"), opened.map { it.dataString }.toList())
    }

    @Test
    fun onlyAHigherVersionCodeIsAnUpdateAndFailuresGiveNull() = runBlocking {
        document = """{"versionCode": 2, "versionName": "1.1.0", "downloadUrl": "https://shop.example/a.apk"}""".toByteArray()
        // A served version code of 2 is not newer than the app's own, so a result still comes back
        // but reports no update.
        assertEquals(false, UpdateChecker.checkForUpdates()!!.hasUpdate)
        document = "<html>not json</html>".toByteArray()
        // Unparsable content, a missing path and a stopped server must each give null rather than
        // throw.
        assertNull(UpdateChecker.checkForUpdates())
        UpdateChecker.updateUrl = "http://127.0.0.1:${server.address.port}/missing.json"
        assertNull(UpdateChecker.checkForUpdates())
        server.stop(0)
        assertNull(UpdateChecker.checkForUpdates())
    }
}
