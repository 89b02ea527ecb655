/*
 * Suspend callback that stops the reel store's video and then its audio, in that order.
 */
package app.home.graph

import com.selvario.reels.ReelStore
import kotlinx.coroutines.CoroutineScope

internal class ReelsStopLambda(
    private val store: ReelStore,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.stopVideo()
        store.stopAudio()
    }
}
