package app.videoviewer

import com.selvario.models.DrmConfig

/** A viewer's video as the player opens it: its address and, for an encrypted HLS stream, its key. */
class MediaItem(private val url: String, private val contentProtectionInfo: DrmConfig? = null) {
    fun url(): String = url
    fun contentProtectionInfo(): DrmConfig? = contentProtectionInfo
}
