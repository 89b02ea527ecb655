package app.reels

import aw.F
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.ActionCoroutine(
    enabled: Boolean,
    action: F,
) {
    if (!enabled) return
    // Any failure from the action is dropped and never reaches the calling scope.
    runCatching { action.a() }
}
