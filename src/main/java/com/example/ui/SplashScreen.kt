/*
 * Shows a full-screen splash with a pulsing logo tile, the app name, a subtitle and a loading
 * spinner, and calls onSplashFinished once after a fixed one-second delay. The caller owns
 * visibility: the timer only reports that the delay has elapsed, and the caller is expected to
 * flip visible to false so the content fades out.
 */
package com.example.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.theme.NavyPrimary
import com.example.ui.theme.OrangeAccent
import com.example.ui.theme.SapphireSecondary
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(visible: Boolean, onSplashFinished: () -> Unit) {
    // Keyed on Unit, so the delay starts once when SplashScreen enters composition and does not
    // restart when visible changes; if the composable leaves composition before 1000 ms, the
    // coroutine is cancelled and onSplashFinished never runs.
    LaunchedEffect(Unit) { delay(1000); onSplashFinished() }
    // The transition is created outside AnimatedVisibility, so it keeps running for as long as
    // SplashScreen stays composed, even while the content is hidden.
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Scale runs 0.96 to 1.04 over 800 ms and then reverses, giving one full pulse every 1600 ms.
    val pulseScale by infiniteTransition.animateFloat(0.96f, 1.04f, infiniteRepeatable(tween(800, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "logoPulse")
    // The fade-in takes 200 ms and the fade-out takes 400 ms.
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(200)), exit = fadeOut(tween(400))) {
        // The background gradient runs top to bottom through three colour stops, ending in a
        // near-black colour; the test tag lets UI tests find the splash root.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(NavyPrimary, SapphireSecondary, Color(0xFF060B18)))).testTag("splash_screen"), contentAlignment = Alignment.Center) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                // Modifier order matters here: scale comes before shadow and clip, so both pulse
                // with the tile, and padding comes after the white background, so the logo fits a
                // 136 dp area inside a 12 dp white border.
                Box(modifier = Modifier.size(160.dp).scale(pulseScale).shadow(16.dp, RoundedCornerShape(24.dp), ambientColor = Color(0x33000000), spotColor = Color(0x33000000)).clip(RoundedCornerShape(24.dp)).background(Color.White).padding(12.dp), contentAlignment = Alignment.Center) {
                    Image(painterResource(R.drawable.logo_alraaed), stringResource(R.string.app_name), Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
                Spacer(Modifier.height(28.dp))
                Text(stringResource(R.string.app_name), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Spacer(Modifier.height(6.dp))
                // This subtitle is a hardcoded literal, unlike the other texts, which come from
                // string resources.
                Text("لتجارة الحاسبات والأجهزة المكتبية", color = OrangeAccent, fontSize = 13.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
                Spacer(Modifier.height(32.dp))
                // The test tag lets UI tests check that the loading indicator is shown.
                CircularProgressIndicator(modifier = Modifier.size(36.dp).testTag("splash_loading_indicator"), color = OrangeAccent, strokeWidth = 3.5.dp, trackColor = SapphireSecondary)
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.loading_store), color = Color(0xFFCBD5E1), fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}
