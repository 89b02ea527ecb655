package app.media

import com.selvario.models.VideoType

/** A video to play: its address and its kind. */
data class VideoSource(val url: String, val type: VideoType)
