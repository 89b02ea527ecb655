/*
 * Reports a screen view when this composable enters composition, and stops tracking that screen
 * when it leaves or when the screen argument changes, both through AnalyticsEventsHelper.
 */
package app.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import app.analytics.AnalyticsEventsHelper
import com.selvario.models.Screen

/**
 * Composable function that tracks when a screen is visible
 */
@Composable
internal fun TrackScreen(
    screen: Screen,
    courseId: String? = null,
    videoId: String? = null,
    noteId: String? = null,
    packageId: String? = null
) {
    // Keyed on screen alone, so a change to only the course, video, note or package ID does not
    // re-report the view.
    DisposableEffect(screen) {
        AnalyticsEventsHelper.trackScreenViewed(screen, courseId, videoId, noteId, packageId)
        onDispose {
            AnalyticsEventsHelper.stopTracking(screen)
        }
    }
}
