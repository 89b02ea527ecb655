/*
 * Marks one chat summary, captured at construction, as read through the store's chatStore with
 * fromOpen set, and posts a message only when markRead returns one.
 */
package app.office.ui

import androidx.compose.material3.SnackbarHostState
import app.chat.ui.say
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class MarkChatReadLambda(
    private val store: OfficeChatStore,
    private val summary: ChatSummary,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // A null result stays silent here, unlike the fallback text in CallRingLambda.
        store.chatStore.markRead(summary, fromOpen = true)?.let {
            say(scope, snackbar, it)
        }
    }
}
