/*
 * Turns a tapped option index into a new single choice for the message's event and passes it to
 * refreshMembers along with the store, chat id and entry.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class EventChoiceToggle(
    private val entry: ChatEntry,
    private val message: ChatMessage,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val snackbar: SnackbarHostState,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val current = message.event()?.chosenOptions().orEmpty()
        // Tapping the index already chosen clears the choice, and any other index replaces the
        // whole selection. With [2], tapping 2 gives [] and tapping 0 gives [0]. A message with no
        // event counts as empty.
        val updated = if (i in current) emptyList() else listOf(i)
        refreshMembers(scope, store, chatId, snackbar, entry, updated)
    }
}
