/*
 * Suspends for 500 ms, then clears the flag; cancelling first leaves it set.
 */
package app.video.controls

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun ResetAfterDelay(playPressed: MutableState<Boolean>) {
    delay(500L)
    playPressed.value = false
}
