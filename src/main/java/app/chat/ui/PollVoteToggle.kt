/*
 * Builds a new vote selection for the message's poll from a tapped option index and hands it to
 * refreshMembers. A message without a poll is ignored.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class PollVoteToggle(
    private val message: ChatMessage,
    private val entry: ChatEntry,
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val snackbar: SnackbarHostState,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val poll = message.poll() ?: return
        val current = poll.selectedOptions().orEmpty()
        // Multiple choice toggles the option in a sorted selection; single choice replaces or clears it.
        val updated = if (poll.allowsMultiple()) {
            // With [0, 3], tapping 1 gives [0, 1, 3], and tapping 3 gives [0].
            if (i in current) current - i else (current + i).sorted()
        } else {
            // With [2], tapping 2 gives [] and tapping 4 gives [4].
            if (i in current) emptyList() else listOf(i)
        }
        refreshMembers(scope, store, chatId, snackbar, entry, updated)
    }
}
