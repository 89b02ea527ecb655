package staff.ui

import kotlinx.coroutines.CoroutineScope

/** Runs [callback] once from a coroutine. */
private class RunCallbackSuspend(
    private val callback: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope is unused; the callback runs once per invocation.
     */
    override suspend operator fun invoke(p1: CoroutineScope) {
        callback()
    }
}
