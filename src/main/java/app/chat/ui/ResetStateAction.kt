package app.chat.ui

import com.selvario.chat.ChatEntry
import state.StateHolder

private class ResetStateAction(
    private val entry: ChatEntry,
    private val owner: StateHolder<ChatEntry>,
) : () -> Unit {
    override fun invoke() {
        owner.setOwnerChat(entry)
    }
}
