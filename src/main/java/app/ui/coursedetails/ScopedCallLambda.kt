/*
 * Wraps a bottom sheet so a coroutine can close it by suspending on its hide call.
 */
package app.ui.coursedetails

import app.player.BottomSheet
import kotlinx.coroutines.CoroutineScope

class ScopedCallLambda(
    private val bottomSheet: BottomSheet
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        bottomSheet.hide()
    }
}
