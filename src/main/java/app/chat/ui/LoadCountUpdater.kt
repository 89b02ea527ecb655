package app.chat.ui

import app.chat.ui.ChatThreadScreenKt.setMemberCount
import com.selvario.chat.ChatStore
import state.MutableIntState

/**
 * Overwrites the count with the store's current list size instead of adjusting it.
 */
private suspend fun refreshScheduledCount(
    world: ChatStore,
    chatId: String,
    scheduledCount: MutableIntState,
) {
    setMemberCount(scheduledCount, world.listScheduled(chatId).size)
}
