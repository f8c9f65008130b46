/*
 * Shows a dismissable dialog that announces a newer app version with its name and release notes,
 * and offers to open the download link or postpone. Both buttons end by calling onDismiss, as do
 * Back and a tap outside through onDismissRequest. So the caller's state that shows the dialog is
 * cleared whichever way the dialog is left.
 */
package com.example.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.NavyPrimary
import com.example.utils.AppUpdateInfo

@Composable
fun UpdateDialog(
    updateInfo: AppUpdateInfo,
    onDismiss: () -> Unit
) {
    // The context is captured during composition so that the click handler can start an activity
    // from it.
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "يتوفر تحديث جديد للتطبيق",
                fontWeight = FontWeight.ExtraBold,
                fontSize = 18.sp,
                color = MaterialTheme.colorScheme.onSurface
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The version label joins a fixed prefix with latestVersionName as the server sent
                // it.
                Text(
                    text = "الإصدار ${updateInfo.latestVersionName}",
                    color = NavyPrimary,
                    fontWeight = FontWeight.Bold
                )
                // releaseNotes is an empty string when the update document has none, because
                // UpdateChecker reads it with optString. In that case this Text renders nothing.
                Text(text = updateInfo.releaseNotes, fontSize = 13.sp, lineHeight = 18.sp)
            }
        },
        confirmButton = {
            // The download link opens outside the app, in the browser or the store.
            Button(
                onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.downloadUrl)))
                    onDismiss()
                },
                modifier = Modifier.testTag("update_now_button"),
                colors = ButtonDefaults.buttonColors(containerColor = NavyPrimary)
            ) {
                Text("تحديث الآن", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("update_later_button")
            ) {
                Text("لاحقاً", color = NavyPrimary)
            }
        },
        shape = RoundedCornerShape(20.dp)
    )
}
