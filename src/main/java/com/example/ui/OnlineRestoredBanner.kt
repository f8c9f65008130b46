/*
 * Builds the banner shown when connectivity returns, kept as two composable lambdas in one object
 * so the same instances are reused. animatedContent is an AnimatedVisibilityScope extension, meant
 * to be handed to AnimatedVisibility as its content; it draws a rounded, shadowed, dark-green
 * Surface tagged for UI tests and fills it with messageRow. messageRow lays out a check icon, a
 * gap and the localized message in one row. Although messageRow is declared after animatedContent,
 * it is read inside the lambda body, so the read happens at composition, after both properties are
 * initialized.
 */
package com.example.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R

// --- Helper Object for Cached Lambdas ---
object OnlineRestoredBanner {

    // Animated content of the "back online" banner
    internal val animatedContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        Surface(
            modifier = Modifier
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(20.dp)
                )
                .clip(RoundedCornerShape(20.dp))
                .testTag("online_restored_banner"),
            color = Color(0xFF065F46), // Green success color
            contentColor = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null,
            content = messageRow
        )
    }

    // Row with the check icon and the restored message
    internal val messageRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, with a null contentDescription, so accessibility services
            // skip it and the message text alone is announced.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFF34D399) // Bright green for checkmark
            )
            // Fixed 8dp gap between the 18dp icon and the text.
            Spacer(modifier = Modifier.width(8.dp))
            // stringResource resolves during composition, so the message follows the current
            // locale; the explicit white matches the Surface's contentColor and is applied
            // directly rather than inherited.
            Text(
                text = stringResource(R.string.online_restored_message),
                color = Color.White, // Explicitly white text
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
