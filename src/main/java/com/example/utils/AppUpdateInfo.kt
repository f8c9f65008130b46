package com.example.utils

// What the update server says of the latest version, and whether it is newer than this build.
data class AppUpdateInfo(
    val hasUpdate: Boolean,
    val latestVersionCode: Int,
    val latestVersionName: String,
    val downloadUrl: String,
    val releaseNotes: String
)
