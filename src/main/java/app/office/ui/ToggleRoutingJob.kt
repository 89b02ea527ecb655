package app.office.ui

import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

// Flips whether new chats are routed to this user and reports the outcome.
internal class ToggleRoutingJob(
    val store: OfficeChatStore,
    val wasPaused: Boolean,
    val onResult: (String) -> Unit
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // This requests the opposite of wasPaused. The message below uses the old state, so
        // wasPaused true means routing resumed.
        val error = store.setAssignmentsPaused(!wasPaused)
        if (error != null) onResult(error)
        else onResult(if (wasPaused) "New chats come to you again" else "Paused: new chats go to the others")
    }
}
