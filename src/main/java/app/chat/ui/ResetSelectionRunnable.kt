/*
 * A no-argument callback that, when invoked, first clears the current chat and then makes the held
 * entry the active chat, in that order.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatEntry

internal class ResetSelectionRunnable(
    private val entry: ChatEntry,
    private val currentChat: MutableState<ChatEntry?>,
    private val activeChat: MutableState<ChatEntry?>,
) : () -> Unit {
    fun resetSelection() {
        setCurrentChat(
            currentChat = currentChat,
            entry = null
        )
        setActiveChat(
            activeChat = activeChat,
            entry = entry
        )
    }

    override fun invoke() {
        resetSelection()
    }
}
