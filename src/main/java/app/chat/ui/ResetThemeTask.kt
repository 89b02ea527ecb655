/*
 * Restores the default theme for one chat, or for all chats when summary is null, then reports
 * which case applied in a message.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ResetThemeTask(
    private val summary: ChatSummary?,
    private val store: ChatStore,
    private val onMessage: (String) -> Unit,
    private val onDone: () -> Unit,
    private val resetting: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // setThemeName yields an error string or null, and only a non-null string aborts. It is
        // not called unless resetting is set and a chat is given.
        val failure = if (resetting.value && summary != null) {
            store.setThemeName(summary.id, null)
        } else null
        if (failure != null) {
            onMessage(failure)
            loading.value = false
            return
        }
        store.saveTheme(summary?.id, null, false)
        onDone()
        onMessage(if (summary == null) "Chats are back to the default theme"
        else "This chat is back to the default theme")
    }
}
