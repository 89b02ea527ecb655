package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Toggles the reactor's reaction on a message and shows any returned text in a snackbar. */
internal class ReactionSelectHandler(
    private val message: ChatMessage,
    private val scope: CoroutineScope,
    private val reactorId: String,
    private val store: ChatStore,
    private val chatId: String,
    private val entry: ChatEntry,
    private val host: SnackbarHostState,
) : (String) -> Unit {

    override fun invoke(emoji: String) = onReactionSelected(emoji)

    private fun onReactionSelected(emoji: String) {
        // Checked before launching, so whether the reaction is added or removed follows the
        // reactions shown when the tap happened.
        val alreadyReacted = message.reactions.any {
            it.userId == reactorId && it.emoji == emoji
        }
        scope.launch {
            // null emoji when the same reaction is already present
            val snackbarText = store.updateReaction(chatId, entry, if (alreadyReacted) null else emoji)
            // A null result means there is nothing to report, so no snackbar is shown.
            if (snackbarText != null) {
                host.showSnackbar(snackbarText)
            }
        }
    }
}
