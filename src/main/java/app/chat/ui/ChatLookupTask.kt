/*
 * Runs as a coroutine block that passes summary.a() to store.h and calls onMissing only when that
 * returns null; a non-null result is discarded.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

private class ChatLookupTask(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val onMissing: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        val row = store.h(summary.a())
        if (row == null) onMissing()
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}
