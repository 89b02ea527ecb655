/*
 * Checks two keyboard paths of the desktop window. The first is the filter that decides whether a
 * key press is covered while the UI is disabled. The second is FocusManager's routing of an End
 * press to one of its registered ScrollbarController targets. Each test feeds a KeyDown event
 * built by press. Targets are registered on FocusManager itself, not on an instance, so the second
 * test removes them in a finally block even when an assertion fails.
 */
package app.desktop

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.selvario.ShouldCoverFilter
import com.selvario.setUiDisabled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KeyScrollTest {

    // A key press as the window hands it to its key filter.
    @OptIn(InternalComposeUiApi::class)
    private fun press(key: Key) = KeyEvent(key, KeyEventType.KeyDown)

    @Test
    fun theWindowFilterSwallowsEveryKeyOnlyWhileTheUiIsDisabled() {
        // setUiDisabled is global state: the same letter key is covered while it is true and
        // passes once it is false, and the test sets it back to false before it ends.
        setUiDisabled(true)
        assertTrue(ShouldCoverFilter.shouldCover(press(Key.A)))
        setUiDisabled(false)
        assertFalse(ShouldCoverFilter.shouldCover(press(Key.A)))
    }

    @Test
    fun endScrollsTheInnermostPageUnderThePointerElseTheLargest() {
        val ends = mutableListOf<String>()
        // Builds a target whose scroll state consumes any delta, whose third argument returns the
        // bounds' height, and whose callback appends name to ends only when called with true. The
        // Unconfined scope starts launched work on the calling thread, so ends is filled before
        // the assertion below.
        fun target(name: String, bounds: Rect) = ScrollbarController(
            ScrollableState { it }, false, { bounds.height }, { toEnd -> if (toEnd) ends += name },
        ).apply {
            scope = CoroutineScope(Dispatchers.Unconfined)
            direction = bounds
        }
        val outer = target("outer", Rect(0f, 0f, 800f, 600f))
        val inner = target("inner", Rect(100f, 100f, 300f, 300f))
        FocusManager.addTarget(outer)
        FocusManager.addTarget(inner)
        try {
            // Offset(150, 150) lies inside both rects (outer 0..800 by 0..600, inner 100..300 both
            // ways), so the innermost, inner, must take the first End.
            FocusManager.setViewportProvider(Offset(150f, 150f))
            assertTrue(FocusManager.onKeyEvent(press(Key.MoveEnd)))
            // With no pointer position the choice falls to the larger target: outer is 800 by 600
            // against inner's 200 by 200, so the list becomes inner then outer.
            FocusManager.setViewportProvider(null)
            assertTrue(FocusManager.onKeyEvent(press(Key.MoveEnd)))
            assertEquals(listOf("inner", "outer"), ends)
        } finally {
            FocusManager.removeTarget(outer)
            FocusManager.removeTarget(inner)
        }
    }
}
