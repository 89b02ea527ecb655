package app.hls

/** Media rules the viewers ask about. */
object MediaUtils {
    /** Whether saving media for offline use is switched off; no such switch reaches the app yet. */
    fun isDownloadRestricted(): Boolean = false
}
