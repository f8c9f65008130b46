/*
 * Shows a web page in a WebView wrapped in a pull-to-refresh layout, and stacks Compose overlays
 * above it: a progress bar, a network banner, an offline error screen, a notification button, a
 * splash screen, and update and notification dialogs. Remembered state connects the parts. The
 * WebView's client callbacks write the URL, loading, progress and error flags, and the overlays
 * read them. Three startup effects run alongside: a connectivity collector that switches between
 * network and cache-only loading, notification setup with a delayed permission prompt, and an
 * update check once the splash hides. The WebView reference stays null until the AndroidView
 * factory runs, so every effect and handler reaches it through a null check.
 */
package com.example.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.notifications.NotificationHelper
import com.example.ui.theme.NavyPrimary
import com.example.ui.theme.OrangeAccent
import com.example.utils.AppUpdateInfo
import com.example.utils.NetworkMonitor
import com.example.utils.UpdateChecker
import com.example.webview.AlRaaedWebChromeClient
import com.example.webview.AlRaaedWebViewClient
import com.example.webview.WebViewConfig
import kotlinx.coroutines.delay

/**
 * initialUrl is loaded once when the WebView is created. If it changes later, the first
 * LaunchedEffect loads the new value into the existing WebView.
 */
@Composable
fun AlRaaedApp(
    initialUrl: String = "https://shop.example"
) {
    val context = LocalContext.current
    // Filled in by the AndroidView factory. Until then it is null, and the effects, the back
    // handler and the retry actions skip their WebView work.
    var webView by remember { mutableStateOf<WebView?>(null) }
    var swipeRefreshLayout by remember { mutableStateOf<SwipeRefreshLayout?>(null) }
    // Updated from the page-start and page-finish callbacks. It is compared against initialUrl
    // before reloading, and it is reloaded from cache by the offline view's second action.
    var currentUrl by remember { mutableStateOf(initialUrl) }
    var progress by remember { mutableIntStateOf(0) }
    // Starts true so the progress bar can appear before the first callback arrives.
    var isLoading by remember { mutableStateOf(true) }
    var hasError by remember { mutableStateOf(false) }
    // Holds the description from the last load error that happened while offline. Only OfflineView
    // reads it.
    var errorMessage by remember { mutableStateOf("") }
    var updateInfo by remember { mutableStateOf<AppUpdateInfo?>(null) }

    // Reactive network state tracker
    var isOnline by remember { mutableStateOf(NetworkMonitor.isConnected(context)) }
    // Set true for 3.5 seconds after connectivity returns, so the banner can show a restored
    // message.
    var showRestoredNotice by remember { mutableStateOf(false) }
    // Holds the last connectivity value seen, so the collector can detect an offline-to-online
    // transition. For example, previous false and now true gives wasOffline true. Previous true
    // and now true gives false.
    var previousOnlineStatus by remember { mutableStateOf(isOnline) }

    // Splash screen visibility
    var showSplash by remember { mutableStateOf(true) }
    // Toggled by the floating button and cleared by the dialog's dismiss callback.
    var showNotificationDialog by remember { mutableStateOf(false) }

    // State for Android 13 runtime POST_NOTIFICATIONS permission
    var hasNotificationPermission by remember {
        mutableStateOf(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                true // Granted automatically on older API versions
            }
        )
    }

    // Notification permission launcher
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            hasNotificationPermission = isGranted
            if (isGranted) {
                // Subscribe to notification topics once permission is granted
                NotificationHelper.subscribeToTopics(context)
            }
        }
    )

    // On API levels below 33 this lambda does nothing, because the permission is treated as
    // already granted there.
    val requestNotificationPermission = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // File Upload chooser launcher
    var filePathCallback by remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    // Turns the picker's result into the URI array that the pending WebView callback expects.
    val fileChooserLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            val callback = filePathCallback
            filePathCallback = null
            if (callback != null) {
                val data = result.data
                var results: Array<Uri>? = null

                // A cancelled picker or empty data leaves results null. Null is still delivered,
                // which tells WebView the request ended and lets the page open the chooser again.
                if (result.resultCode == android.app.Activity.RESULT_OK && data != null) {
                    val clipData = data.clipData
                    // Multi-selection arrives as clipData. For example, three picked files become
                    // an array of three URIs. A single pick arrives in data.data.
                    if (clipData != null && clipData.itemCount > 0) {
                        results = Array(clipData.itemCount) { i ->
                            clipData.getItemAt(i).uri
                        }
                    } else {
                        data.data?.let {
                            results = arrayOf(it)
                        }
                    }
                }
                callback.onReceiveValue(results)
            }
        }
    )

    // Load a changed initial URL into an existing WebView
    LaunchedEffect(initialUrl) {
        // On the first composition webView is still null, so nothing happens here; the factory
        // loads initialUrl itself.
        if (initialUrl.isNotBlank()) {
            webView?.let { ws ->
                if (currentUrl != initialUrl) {
                    ws.loadUrl(initialUrl)
                }
            }
        }
    }

    // Collect network states
    LaunchedEffect(Unit) {
        // The collector suspends inside each emission, so while the 3.5-second delay runs, later
        // connectivity values wait until it finishes.
        NetworkMonitor.observeNetworkState(context).collect { connected ->
            val wasOffline = !previousOnlineStatus && connected
            isOnline = connected
            previousOnlineStatus = connected

            // Immediately toggle cache mode based on connectivity
            val ws = webView
            if (ws != null) {
                // Offline, LOAD_CACHE_ONLY lets previously visited pages still display. Online,
                // LOAD_DEFAULT restores normal network loading.
                ws.settings.cacheMode = if (connected) {
                    WebSettings.LOAD_DEFAULT
                } else {
                    WebSettings.LOAD_CACHE_ONLY
                }
            }

            if (wasOffline) {
                // Network restored, show a positive banner message temporarily
                showRestoredNotice = true
                // Instantly reload if showing offline error
                if (hasError) {
                    hasError = false
                    webView?.reload()
                }
                delay(3500)
                showRestoredNotice = false
            }
        }
    }

    // Initial notification service subscriptions launches
    LaunchedEffect(Unit) {
        // Channels are created before the topic subscription and before any notification can be
        // posted.
        NotificationHelper.createNotificationChannels(context)
        NotificationHelper.subscribeToTopics(context)

        // Prompt Android 13 (API 33) for push permission at startup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission) {
            delay(1500)
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Effect to check for app updates when online
    LaunchedEffect(isOnline, showSplash) {
        // The effect restarts whenever isOnline or showSplash changes. If connectivity drops
        // during the 2-second wait, that run is cancelled and no check is made.
        if (isOnline && !showSplash) {
            delay(2000) // Wait 2 seconds after the splash screen hides
            val info = UpdateChecker.checkForUpdates()
            // A result without an update leaves any dialog state untouched. A newer result
            // replaces the dialog's data.
            if (info != null && info.hasUpdate) {
                updateInfo = info
            }
        }
    }

    // Handle native Hardware Back button intelligently
    BackHandler(enabled = true) {
        val ws = webView
        // Back steps through WebView history first. Only when there is none does it close the
        // hosting activity, and only if the context is an Activity.
        if (ws != null && ws.canGoBack()) {
            ws.goBack()
        } else {
            // If we can't go back inside the WebView, finish the app activity
            (context as? android.app.Activity)?.finish()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Children of this Box are drawn in declaration order. The splash therefore covers the
        // WebView, progress bar, banner, offline view and button, while the two dialogs declared
        // after it appear above it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding() // Push content below the system status bar
        ) {
            // Embed the AndroidView WebView inside SwipeRefreshLayout for swipe-to-refresh support
            AndroidView(
                factory = { ctx ->
                    val srl = SwipeRefreshLayout(ctx).apply {
                        // Both views fill their parent so the WebView occupies the whole refresh
                        // layout.
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The refresh spinner cycles through these three colors.
                        setColorSchemeColors(
                            android.graphics.Color.parseColor("#00A8B5"),
                            OrangeAccent.toArgb(),
                            NavyPrimary.toArgb()
                        )
                    }

                    val wv = WebView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // Settings are applied before the clients are set and before the first
                        // loadUrl.
                        WebViewConfig.configureSettings(this, ctx)

                        // Page load callbacks
                        webViewClient = AlRaaedWebViewClient(
                            context = ctx,
                            onPageStarted = { url ->
                                currentUrl = url
                                isLoading = true
                                hasError = false
                            },
                            onPageFinished = { url ->
                                currentUrl = url
                                isLoading = false
                                srl.isRefreshing = false // Stop swipe-to-refresh spinner after page finishes
                            },
                            onReceivedError = { _, desc, _ ->
                                isLoading = false
                                srl.isRefreshing = false
                                // If loading failed and there's no network, show the offline error view
                                if (!WebViewConfig.isNetworkAvailable(ctx)) {
                                    hasError = true
                                    errorMessage = desc
                                }
                            },
                            onUrlChanged = { _ -> }
                        )

                        // Set web chromes for Progress and File Uploads
                        webChromeClient = AlRaaedWebChromeClient(
                            onProgressChanged = { p ->
                                progress = p
                                isLoading = p < 100
                                if (p >= 100) {
                                    srl.isRefreshing = false
                                }
                            },
                            onReceivedTitle = { _ -> },
                            onShowFileChooser = { callback, fileChooserParams ->
                                // Cancel any old dangling callback
                                filePathCallback?.onReceiveValue(null)
                                filePathCallback = callback

                                try {
                                    // Without chooser parameters, a generic intent is used that
                                    // opens any type of openable content.
                                    val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                                        type = "*/*"
                                        addCategory(Intent.CATEGORY_OPENABLE)
                                    }
                                    fileChooserLauncher.launch(intent)
                                    true
                                } catch (e: Exception) {
                                    filePathCallback = null
                                    false
                                }
                            }
                        )

                        // This load runs only when the factory runs, which happens when
                        // AndroidView first creates the view, not on every recomposition.
                        loadUrl(initialUrl)

                        // Returning true tells the refresh layout that its child can still scroll
                        // up, which blocks the pull gesture. Only at the very top of the page does
                        // a downward pull start a refresh.
                        srl.setOnChildScrollUpCallback { _, _ ->
                            // If the webview is scrolled down (scrollY > 0) or can scroll vertically in Chromium,
                            // disable SwipeRefreshLayout immediately so no pull-to-refresh gestures activate.
                            this.canScrollVertically(-1) || this.scrollY > 0
                        }

                        srl.setOnRefreshListener {
                            hasError = false
                            // Reload page when user swipes down
                            if (WebViewConfig.isNetworkAvailable(ctx)) {
                                // Without network, the cache mode is left as the connectivity
                                // collector last set it, so the reload may be served from cache.
                                this.settings.cacheMode = WebSettings.LOAD_DEFAULT
                            }
                            this.reload()
                        }

                        // Inside this apply block, this refers to the WebView, so the WebView
                        // becomes the refresh layout's only child.
                        srl.addView(this)
                    }

                    webView = wv
                    swipeRefreshLayout = srl
                    srl
                },
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("alraaed_webview_container"),
                update = { swipeRefreshLayout = it }
            )

            // 1. Custom Linear Progress bar (visible during page navigation loading)
            if (isLoading && progress < 100) {
                LinearProgressIndicator(
                    progress = { progress / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .testTag("webview_progress_bar"),
                    color = OrangeAccent,
                    trackColor = Color.Transparent
                )
            }

            // 2. Network Indicator Banner at the very top
            NetworkStatusBanner(
                isOnline = isOnline,
                showRestoredNotice = showRestoredNotice,
                onRetryNetwork = {
                    hasError = false
                    webView?.let { ws ->
                        ws.settings.cacheMode = if (NetworkMonitor.isConnected(context)) {
                            WebSettings.LOAD_DEFAULT
                        } else {
                            WebSettings.LOAD_CACHE_ONLY
                        }
                        ws.reload()
                    }
                }
            )

            // 3. Offline Fullscreen Error View
            if (hasError) {
                // Shown only while hasError is true. Both actions clear the flag before reloading,
                // and a later offline error sets it again.
                OfflineView(
                    onRetry = {
                        hasError = false
                        isLoading = true
                        webView?.let { ws ->
                            ws.settings.cacheMode = if (WebViewConfig.isNetworkAvailable(context)) {
                                WebSettings.LOAD_DEFAULT
                            } else {
                                WebSettings.LOAD_CACHE_ONLY
                            }
                            ws.reload()
                        }
                    },
                    onOpenWebStore = {
                        hasError = false
                        webView?.let { ws ->
                            ws.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
                            ws.loadUrl(currentUrl)
                        }
                    },
                    errorMessage = errorMessage
                )
            }

            // Opens the notification settings; the splash, drawn later, covers it.
            SmallFloatingActionButton(
                onClick = { showNotificationDialog = true },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
                    .testTag("notification_settings_button"),
                containerColor = NavyPrimary,
                contentColor = Color.White
            ) {
                Icon(Icons.Filled.Notifications, contentDescription = "الإشعارات")
            }

            // 4. Splash screen
            SplashScreen(
                visible = showSplash,
                onSplashFinished = { showSplash = false }
            )

            // 5. Update Dialog
            val dialogInfo = updateInfo
            // The dialog stays visible while updateInfo is set. Dismissing it nulls the value, and
            // it returns only if the update effect runs again and finds an update.
            if (dialogInfo != null && dialogInfo.hasUpdate) {
                UpdateDialog(
                    updateInfo = dialogInfo,
                    onDismiss = { updateInfo = null }
                )
            }

            if (showNotificationDialog) {
                // The dialog receives the current permission state on each recomposition, so it
                // reflects a grant as soon as the launcher result arrives.
                NotificationDialog(
                    isPermissionGranted = hasNotificationPermission,
                    onRequestPermission = requestNotificationPermission,
                    onSendTestNotification = { title, body, link ->
                        // Without the permission nothing is posted; the user is asked for it.
                        if (hasNotificationPermission) {
                            NotificationHelper.showNotification(context, title, body, link)
                        } else {
                            requestNotificationPermission()
                        }
                    },
                    onDismiss = { showNotificationDialog = false }
                )
            }
        }
    }
}
