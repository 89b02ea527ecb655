package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMention
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Captures all state at construction so the top-level submit can be passed as a () -> Unit
 * callback.
 */
internal class SubmitFunctionRef(
    private val scope: CoroutineScope,
    private val store: ChatStore,
    private val chatId: String,
    private val attachments: SnapshotStateList<ChatMention>,
    private val extras: ThreadExtras?,
    private val inputText: MutableState<String>,
    private val replyTarget: MutableState<ChatEntry?>,
    private val snackbarState: SnackbarHostState,
    private val quoteTarget: MutableState<ChatEntry?>,
    private val pendingEvent: MutableState<ChatStore.SentMessageEvent?>,
    private val scrollState: LazyListState
) : () -> Unit {
    /**
     * Arguments are positional, so their order must match the top-level submit's parameter list
     * exactly.
     */
    fun submit(): Unit = submit(
        scope,
        store,
        chatId,
        attachments,
        extras,
        inputText,
        replyTarget,
        snackbarState,
        quoteTarget,
        pendingEvent,
        scrollState
    )

    override fun invoke() {
        submit()
    }
}
