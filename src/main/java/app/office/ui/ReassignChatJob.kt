package app.office.ui

import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

// Assigns the chat to owner and reports either the store's error or success.
internal class ReassignChatJob(
    val onResult: (String) -> Unit,
    val store: OfficeChatStore,
    val summary: ChatSummary,
    val owner: String?
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A null store answer means success. Any other answer is the error text, reported as is.
        onResult(store.assignChat(summary.chatId, owner) ?: "This chat is yours now")
    }
}
