/*
 * Runs the store's latest-page load for the held chat id and forwards any error text it returns to
 * say, with the held scope and snackbar state.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class FetchErrorCoroutine(
    private val store: ChatStore,
    private val chatId: String,
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState
) {
    suspend fun startCoroutine() {
        // Loads the newest page of the chat again.
        val error = store.loadLatest(chatId = chatId)
        // A null result counts as success, so nothing is shown.
        if (error != null) {
            say(
                scope = scope,
                snackbar = snackbarState,
                toast = error
            )
        }
    }
}
