package com.selvario.models

import kotlinx.serialization.Serializable

/** A chapter inside a lesson video: its title and where it starts, in seconds. */
@Serializable
data class VideoChapterItem(val title: String, val startSeconds: Long)
