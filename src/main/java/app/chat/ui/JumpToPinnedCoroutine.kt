/*
 * Checks with the store whether messages near the pinned message are loaded; if so it waits
 * briefly, then hands the pinned id to jumpTo as the timestamp along with the held list, scroll,
 * last-read and snackbar state.
 */
package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Jumps to a pinned message if the store can load it; otherwise tells the user it is too far up. */
internal class JumpToPinnedCoroutine(
    private val store: ChatStore,
    private val chatId: String,
    private val pinned: ChatMessage,
    private val messages: State<List<ChatEntry>?>,
    private val scope: CoroutineScope,
    private val scrollState: LazyListState,
    private val lastRead: MutableLongState,
    private val snackbarState: SnackbarHostState
) {
    suspend fun startCoroutine() {
        // The pinned message's id doubles as its timestamp, for both the store check and jumpTo.
        val pinnedTimestamp = pinned.id
        val isLoaded = store.isLoadedNear(
            chatId = chatId,
            timestamp = pinnedTimestamp
        )
        if (!isLoaded) {
            say(
                scope,
                snackbarState,
                "That message is too far up to show here."
            )
            return
        }

        // If the coroutine is cancelled during this 80 ms delay, jumpTo is not reached.
        delay(80L)
        jumpTo(
            messages = messages,
            scope = scope,
            listState = scrollState,
            lastRead = lastRead,
            snackbar = snackbarState,
            timestamp = pinned.id
        )
    }
}
