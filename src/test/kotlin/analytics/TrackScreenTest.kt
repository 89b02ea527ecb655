/*
 * Checks that TrackScreen adds one view to Tracker when it enters composition and gives that view
 * an end time when it leaves. A snapshot state flag removes the composable, and the test reads
 * only the views added since it began.
 */
package analytics

import analytics.compose.TrackScreen
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.selvario.models.AnalyticsScreen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

@OptIn(ExperimentalTestApi::class)
class TrackScreenTest {
    @Test
    fun recordsAViewWhileTheScreenShows() = runComposeUiTest {
        var shown by mutableStateOf(true)
        // Tracker.views() may already hold views from other tests, so only views past this count
        // are checked, and single() fails if more than one was added.
        val before = Tracker.views().size
        setContent { if (shown) TrackScreen(AnalyticsScreen.PROFILE, courseId = "c-101") }
        waitForIdle()
        val open = Tracker.views().drop(before).single()
        assertEquals(AnalyticsScreen.PROFILE, open.screen)
        assertEquals("c-101", open.courseId)
        assertNull(open.endedAt)

        shown = false
        waitForIdle()
        assertNotNull(Tracker.views().drop(before).single().endedAt)
    }
}
