package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// The store's brand colours, defined once for the whole app.
val NavyPrimary = Color(0xFF131D2A)
val OrangeAccent = Color(0xFFF58220)
val SapphireSecondary = Color(0xFF0D1524)
