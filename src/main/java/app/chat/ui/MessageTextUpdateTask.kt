/*
 * Saves a message's text under the given id and shows any returned error in a snackbar.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore

private suspend fun runWith(
    message: ChatMessage,
    store: ChatStore,
    id: String,
    snackbarState: SnackbarHostState
) {
    val err = store.updateMessage(id, message.text)
    if (err != null) snackbarState.showSnackbar(err)
}
