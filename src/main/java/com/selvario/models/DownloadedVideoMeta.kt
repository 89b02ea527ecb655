package com.selvario.models

/** What the download sheets show of a video being kept on this computer. */
data class DownloadedVideoMeta(
    val title: String? = null,
    val quality: String? = null,
    val durationSeconds: Long = 0L,
    val courseName: String? = null,
)
