/*
 * Renders HtmlViewerScreen with a title and a markdown description and checks that both texts show
 * up.
 */
package htmlviewer

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test

/** The HTML viewer shows the course's long description under its title. */
@OptIn(ExperimentalTestApi::class)
class HtmlViewerScreenTest {
    @Test
    fun `shows the description`() {
        // The Compose UI test runs inside invokeAndWait, so it executes on the Swing event thread
        // and the test blocks until it ends.
        javax.swing.SwingUtilities.invokeAndWait { runComposeUiTest {
            setContent {
                HtmlViewerScreen(HtmlViewerViewModel("About this course", "Covers **every** chapter of the syllabus."))
            }
            onNodeWithText("About this course").assertExists()
            // Matched as a substring, because the rendered description is longer than this word.
            onNodeWithText("syllabus", substring = true).assertExists()
        } }
    }
}
