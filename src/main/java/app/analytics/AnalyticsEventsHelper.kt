package app.analytics

import analytics.Tracker
import com.selvario.models.Screen

/** The screen-view record under the names app.analytics.TrackScreen calls: analytics.Tracker. */
object AnalyticsEventsHelper {

    fun trackScreenViewed(
        screen: Screen,
        courseId: String?,
        videoId: String?,
        noteId: String?,
        packageId: String?,
    ) = Tracker.trackScreen(screen, courseId, videoId, noteId, packageId)

    fun stopTracking(screen: Screen) = Tracker.clearScreen(screen)
}
