package analytics

import com.selvario.models.AnalyticsScreen

/**
 * Records which screens were viewed and for how long, in memory on this machine only; nothing is
 * sent anywhere. TrackScreen starts a view when a screen shows and ends it when the screen leaves.
 */
object Tracker {

    /** One view of a screen, with the item it showed; [endedAt] is null while it is still shown. */
    data class ScreenView(
        val screen: AnalyticsScreen,
        val courseId: String?,
        val videoId: String?,
        val noteId: String?,
        val packageId: String?,
        val startedAt: Long,
        val endedAt: Long? = null,
    )

    private val recorded = mutableListOf<ScreenView>()

    @Synchronized
    fun trackScreen(
        screen: AnalyticsScreen,
        courseId: String? = null,
        videoId: String? = null,
        noteId: String? = null,
        packageId: String? = null,
    ) {
        recorded += ScreenView(screen, courseId, videoId, noteId, packageId, System.currentTimeMillis())
    }

    /** Ends the newest open view of [screen]. */
    @Synchronized
    fun clearScreen(screen: AnalyticsScreen) {
        val index = recorded.indexOfLast { it.screen == screen && it.endedAt == null }
        if (index >= 0) recorded[index] = recorded[index].copy(endedAt = System.currentTimeMillis())
    }

    /** The views recorded so far, oldest first. */
    @Synchronized
    fun views(): List<ScreenView> = recorded.toList()
}
