package com.selvario.models

/** How an encrypted stream's key is handed to the player. */
enum class DrmType { CLEAR_KEY, RAW_KEY, BASE64_KEY }

/** The key of an encrypted stream: raw bytes or the server's base64url key string. */
data class DrmConfig(
    val type: DrmType,
    val keyBytes: ByteArray? = null,
    val keyString: String? = null,
)

/** The container or stream kind of a video. */
enum class MediaType { SUBTITLED_VIDEO, MP4, WEBM, MKV, M4V, MOV, HLS }

/** Which extras a player screen lays over the video. */
enum class ScreenType { PLAIN, WITH_OVERLAY, WITH_WATERMARK }

/** A chapter mark on the seek bar. */
data class Chapter(val title: String, val startTimeMs: Long)

/** What the server says about a video beside its address. */
data class VideoInfoData(val id: String? = null, val title: String? = null)

/** What a video is, for the player's title. */
data class VideoInfo(val id: String, val title: String, val subtitle: String)

/** The kind of a video address. */
enum class VideoType {
    DEFAULT, HLS;

    companion object {
        /** HLS for a playlist address, else null (the caller's default). */
        fun fromUrl(url: String): VideoType? = if (url.substringBefore('?').endsWith(".m3u8")) HLS else null
    }
}
