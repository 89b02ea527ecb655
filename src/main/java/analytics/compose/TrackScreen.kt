/*
 * Reports a screen to Tracker while it is composed and clears it on leaving.
 */
package analytics.compose

import analytics.Tracker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.selvario.models.AnalyticsScreen

@Composable
fun TrackScreen(
    screen: AnalyticsScreen,
    courseId:  String? = null,         // optional extra context
    videoId:   String? = null,
    noteId:    String? = null,
    packageId: String? = null,
) {
    // Keyed on screen alone, so changed IDs are not re-reported; a new screen clears the old one
    // first.
    DisposableEffect(screen) {
        Tracker.trackScreen(
            screen    = screen,
            courseId  = courseId,
            videoId   = videoId,
            noteId    = noteId,
            packageId = packageId,
        )
        onDispose {
            Tracker.clearScreen(screen)
        }
    }
}
