/*
 * Sets both flags to false whenever at least one reset request is true.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ResetFlagsAction(
    private val resetFirst: Boolean,
    private val resetSecond: Boolean,
    private val first: MutableState<Boolean>,
    private val second: MutableState<Boolean>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Either request clears both flags: resetFirst true with resetSecond false still sets
        // second to false, and both false change nothing.
        val should = resetFirst || resetSecond
        if (should) {
            first.value = false
            second.value = false
        }
    }
}
