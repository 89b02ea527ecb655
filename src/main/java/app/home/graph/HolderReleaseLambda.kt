/*
 * Suspend callback on a coroutine scope that releases the given bottom sheet host.
 */
package app.home.graph

import kotlinx.coroutines.CoroutineScope
import app.home.notifications.BottomSheetHost

internal class HolderReleaseLambda(
    private val sheet: BottomSheetHost,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sheet.release()
    }
}
