/*
 * Suspending action that pauses the held player view model when run.
 */
package app.home

import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

class ActionCoroutine(private val player: PlayerViewModel) {
    suspend fun runSuspend(scope: CoroutineScope) { player.pause() }
}
