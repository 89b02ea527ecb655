package app.playback

import Z.aB
import aM.a
import aM.p
import app.player.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import playerevent.PlayerController

class ResultLoopTask(
    private val state: aB<Boolean>,
    private val scope: CoroutineScope,
    private val controller: PlayerController,
    private val viewModel: PlayerViewModel,
) {
    suspend fun invokeLoop(source: a) {
        // Resets the flag so only a request raised during this wait is applied.
        state.value = false
        // Wait for an event of one of the two ending types, then apply once if pending.
        while (true) {
            val event = source.a()
            if (event.e() == p.a.c() || event.e() == p.a.f()) {
                if (state.value) {
                    scope.applyRate(controller, viewModel)
                    state.value = false
                }
                // Other events are skipped; the first matching one always ends the loop.
                break
            }
        }
    }
}
