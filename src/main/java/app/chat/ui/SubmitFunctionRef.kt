package app.chat.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMention
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/**
 * The composer's send: [inputText] goes to [chatId], quoting the reply or quote target, with the
 * people picked in [mentions] whose @name it still holds; a blank input is not sent. The composer
 * is cleared, the pending event consumed and the list brought down to the new message. A failed
 * send shows on its bubble, not in [snackbarState].
 */
internal fun submit(
    scope: CoroutineScope,
    store: ChatStore,
    chatId: String,
    mentions: SnapshotStateList<ChatMention>,
    extras: ThreadExtras?,
    inputText: MutableState<String>,
    replyTarget: MutableState<ChatEntry?>,
    snackbarState: SnackbarHostState,
    quoteTarget: MutableState<ChatEntry?>,
    pendingEvent: MutableState<ChatStore.SentMessageEvent?>,
    scrollState: LazyListState,
) {
    val text = inputText.value
    if (text.isBlank()) return
    val named = mentions.filter { "@${it.name}" in text }.distinctBy { it.userId }
    store.sendMessage(chatId, text, (replyTarget.value ?: quoteTarget.value)?.message, named)
    inputText.value = ""
    replyTarget.value = null
    quoteTarget.value = null
    pendingEvent.value = null
    mentions.clear()
    extras?.onSent?.invoke()
    scope.launch { scrollState.scrollToItem(0) }
}
