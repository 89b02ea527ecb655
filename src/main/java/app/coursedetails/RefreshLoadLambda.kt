/*
 * Suspending block run in a coroutine scope whose only action is calling refresh on the
 * PlayerViewModel.
 */
package app.coursedetails

import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

internal class RefreshLoadLambda(private val viewModel: PlayerViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.refresh()
    }
}
