/*
 * Draws the connectivity strip above the store. While isOnline is false it shows an offline bar
 * with a reload button; while isOnline and showRestoredNotice are both true it shows an animated
 * back-online notice. The caller owns both flags and the reload action. This composable only
 * reflects them, so how long the notice stays is decided wherever showRestoredNotice is cleared.
 */
package com.example.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.NavyPrimary
import com.example.ui.theme.OrangeAccent

@Composable
fun NetworkStatusBanner(
    isOnline: Boolean,
    showRestoredNotice: Boolean,
    onRetryNetwork: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The offline bar appears and disappears without animation, unlike the notice below it.
        if (!isOnline) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("offline_banner"),
                color = NavyPrimary,
                contentColor = Color.White
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the two texts all the width the button does not take. This
                    // pushes the button to the row's end and lets long text wrap instead of
                    // squeezing the button.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.offline_banner_title), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Text(stringResource(R.string.offline_banner_desc), fontSize = 11.sp, color = Color(0xFFCBD5E1))
                    }
                    Button(
                        onClick = onRetryNetwork,
                        modifier = Modifier.testTag("offline_reload_button"),
                        colors = ButtonDefaults.buttonColors(containerColor = OrangeAccent, contentColor = Color.White)
                    ) {
                        Text(stringResource(R.string.reload_now), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        // Because isOnline is required here, a leftover showRestoredNotice can never show the
        // notice over the offline bar. The content lambda is held in OnlineRestoredBanner, so the
        // same instance is passed on every recomposition.
        AnimatedVisibility(
            visible = isOnline && showRestoredNotice,
            modifier = Modifier.padding(top = 8.dp),
            enter = fadeIn() + slideInVertically(),
            exit = fadeOut() + slideOutVertically(),
            content = OnlineRestoredBanner.animatedContent
        )
    }
}
