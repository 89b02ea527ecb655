/*
 * Suspend callback on a coroutine scope that calls stop on the audio book repository.
 */
package app.home.graph

import com.selvario.audio.AudioBookRepository
import kotlinx.coroutines.CoroutineScope

internal class AudioStopLambda(
    private val store: AudioBookRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.stop()
    }
}
