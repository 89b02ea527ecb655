package app.hls

import app.player.model.PlatformType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Extracts a YouTube Video ID from a given YouTube URL.
 *
 * @param youtubeUrl The full YouTube video URL (e.g., "https://www.youtube.com/watch?v=dQw4w9WgXcQ").
 * @return A nullable String representing the Video ID, or null if no ID could be found.
 */
fun extractYouTubeId(youtubeUrl: String): String? {
    // Matches standard YouTube URLs and captures the video ID up to the first '&', '#', '?' or line break.
    val pattern =
        "https?:\\/\\/(?:www\\.|m\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?v=|embed\\/|v\\/|e\\/|live\\/|shorts\\/|user\\/))([^&#?\\n]+)".toRegex()

    // Use the regex to find a match in the input URL.
    val matchResult = pattern.find(youtubeUrl)

    // The first capturing group (which is the video ID) will be at index 1 of the groups.
    return matchResult?.groups?.get(1)?.value
}

fun isMobilePlatform(): Boolean = currentPlatform() == PlatformType.Ios || currentPlatform() == PlatformType.Android
fun isDesktopPlatform(): Boolean = currentPlatform() == PlatformType.Desktop

/**
 * Checks if the URL string is a potentially direct HLS playlist URL
 * based on its ending extension (.m3u8).
 */
fun isHlsPlaylist(url: String): Boolean {
    // Surrounding whitespace and letter case are ignored, so " Live.M3U8 " counts. A URL with a
    // query after the extension, such as "a.m3u8?t=1", does not, because ".m3u8" must end the
    // string.
    val path = url.trim()
    val lower = path.lowercase()
    return lower.endsWith(".m3u8")
}

fun getIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
