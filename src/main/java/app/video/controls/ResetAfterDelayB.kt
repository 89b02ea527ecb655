/*
 * Waits half a second, then sets the passed flag back to false.
 */
package app.video.controls

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun ResetAfterDelayB(controlColor: MutableState<Boolean>) {
    delay(500L)
    controlColor.value = false
}
