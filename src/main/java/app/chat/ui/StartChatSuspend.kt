/*
 * Suspending action that asks the store to start a new chat and shows a snackbar when that reports
 * failure.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ai.AiStore
import kotlinx.coroutines.CoroutineScope

internal class StartChatSuspend(
    private val store: AiStore,
    private val snackbarHostState: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = store.startNewChat()
        if (!ok) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so invoke
            // returns only then.
            snackbarHostState.showSnackbar("Could not start a new chat. Check your connection.")
        }
    }
}
