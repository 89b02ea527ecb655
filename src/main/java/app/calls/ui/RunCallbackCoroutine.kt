package app.calls.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Single argument lambda that runs [callback] in a coroutine.
 */
private class RunCallbackCoroutine(private val callback: () -> Unit) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored; callback runs directly in the calling coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) { callback() }
}
