/*
 * Renders the full-size offline screen: a warning icon, a title and message from resources, the
 * raw load error text, and two actions left to the caller, retrying or opening the stored store
 * pages. It holds no state, and every choice of what happens next comes through onRetry and
 * onOpenWebStore.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.NavyPrimary
import com.example.ui.theme.OrangeAccent

// Full screen over the WebView after a page failed to load while offline.
@Composable
fun OfflineView(
    onRetry: () -> Unit,
    onOpenWebStore: () -> Unit,
    errorMessage: String
) {
    // background comes before padding, so the colour also fills the 32.dp margin and fully covers
    // the WebView beneath. spacedBy with CenterVertically keeps 12.dp gaps while centring the
    // whole group on the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp)
            .testTag("offline_view"),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so it has no content description and screen readers announce
        // only the texts.
        Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(64.dp), tint = OrangeAccent)
        Text(
            stringResource(R.string.offline_title),
            color = NavyPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(stringResource(R.string.offline_message), fontSize = 14.sp, textAlign = TextAlign.Center)
        // The error text is shown exactly as received, for example net::ERR_INTERNET_DISCONNECTED.
        // An empty string still takes a row and its spacing in the column.
        Text(
            errorMessage,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
        Button(
            onClick = onRetry,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("offline_retry_button"),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = NavyPrimary)
        ) {
            Text(stringResource(R.string.retry), fontWeight = FontWeight.Bold)
        }
        // The outlined style marks this as the secondary action next to the filled retry button.
        // Its label is a fixed string, not a resource.
        OutlinedButton(
            onClick = onOpenWebStore,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("offline_open_store_button"),
            shape = RoundedCornerShape(10.dp)
        ) {
            Text("تصفح المتجر المحفوظ", color = NavyPrimary)
        }
    }
}
