/*
 * Wraps a plain block as a suspend call that ignores its scope argument.
 */
package app.audio.ui

import kotlinx.coroutines.CoroutineScope

internal class LaunchBlockCoroutine(private val block: () -> Unit) {
    suspend operator fun invoke(scope: CoroutineScope) {
        block()
    }
}
