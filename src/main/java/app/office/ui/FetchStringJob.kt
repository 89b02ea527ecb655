package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

// Sends the typed text for the chat; the store's answer is an error message
// or null. The input is only cleared when no error came back.
internal class FetchStringJob(
    val store: OfficeChatStore,
    val name: String,
    val busy: MutableState<Boolean>,
    val input: MutableState<String>,
    val target: MutableState<String?>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        setSending(busy, true)
        setActionError(target, store.sendMessage(name, readDraftText(input)))
        // The draft is kept when an error came back, so the same text can be sent again.
        if (readActionError(target) == null) setDraftText(input, "")
        // Busy is reset after either answer.
        setSending(busy, false)
    }
}
