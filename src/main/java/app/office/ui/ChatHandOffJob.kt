package app.office.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeTeamMember
import kotlinx.coroutines.CoroutineScope

// Hands the chat to a teammate, to the current user, or back to nobody
// (owner == null). A store error is shown; otherwise the outcome is reported
// and the caller is told the job is done.
internal class ChatHandOffJob(
    val owner: String?,
    val store: OfficeChatStore,
    val summary: ChatSummary,
    val onResult: (String) -> Unit,
    val onDone: () -> Unit,
    val statusState: MutableState<String?>,
    val errorState: MutableState<String?>,
    val teamMembers: State<List<OfficeTeamMember>>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // The status names the target while the store call runs. A null owner is shown as
        // "nobody".
        setAssigningTo(statusState, owner ?: "nobody")
        setAssignError(errorState, null)
        val error = store.assignChat(summary.chatId, owner)
        // The status is cleared before branching, so it resets whether the call failed or
        // succeeded.
        setAssigningTo(statusState, null)
        if (error != null) {
            setAssignError(errorState, error)
        } else {
            val message = when {
                owner == null -> "Given back: nobody has this chat"
                owner != store.currentUserId() ->
                    "Given to " + (readTeamMembers(teamMembers).firstOrNull { it.id == owner }?.name ?: "them")
                else -> "This chat is yours now"
            }
            onResult(message)
            // onDone runs only on success. After an error the caller is not told the job is done.
            onDone()
        }
    }
}
