/*
 * Loads a chat entry through the store and, when loading returns error text, hands that text to
 * showCopiedToast.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

private suspend fun runWith(
    store: ChatStore,
    entry: ChatEntry,
    scope: CoroutineScope,
    snackbarState: SnackbarHostState
) {
    val err = store.loadEntry(entry)
    if (err != null) showCopiedToast(scope, snackbarState, err)
}
