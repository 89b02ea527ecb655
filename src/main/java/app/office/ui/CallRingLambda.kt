/*
 * Calls ringPhone(false) on the office store when invoked, then hands say either the store's
 * returned text or, when that is null, a fixed fallback notice.
 */
package app.office.ui

import androidx.compose.material3.SnackbarHostState
import app.chat.ui.say
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

private class CallRingLambda(
    private val store: OfficeChatStore,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // A null result from the store means the change went through.
        val message = store.ringPhone(false) ?: "This phone rings for office chats again"
        // Posts through the scope given at construction, not the one passed to invoke.
        say(scope, snackbar, message)
    }
}
