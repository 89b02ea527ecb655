/*
 * Flips the muted state of a captured chat summary through the store, and posts the store's
 * message only when it returns one.
 */
package app.office.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import app.chat.ui.say
import kotlinx.coroutines.CoroutineScope

private class SetChatMutedLambda(
    private val store: OfficeChatStore,
    private val summary: ChatSummary,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Uses the summary's state from construction, so isMuted false sends true.
        store.setMuted(summary, !summary.isMuted)?.let {
            say(scope, snackbar, it)
        }
    }
}
