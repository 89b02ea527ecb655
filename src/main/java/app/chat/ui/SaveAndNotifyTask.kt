/*
 * Saves an entry to the store and shows any message it returns in the snackbar, suspending until
 * the snackbar is dismissed.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class SaveAndNotifyTask(
    private val store: ChatStore,
    private val chatId: String,
    private val entry: ChatEntry,
    private val omitText: Boolean,
    private val text: String,
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val msg = store.saveEntry(chatId, entry, if (omitText) null else text)
        // A null result from saveEntry shows nothing.
        if (msg != null) snackbar.showSnackbar(msg)
    }
}
