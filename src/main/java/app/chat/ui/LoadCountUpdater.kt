/*
 * Stores the number of scheduled entries the store lists for chatId in scheduledCount.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import androidx.compose.runtime.MutableIntState

internal suspend fun refreshScheduledCount(
    world: ChatStore,
    chatId: String,
    scheduledCount: MutableIntState,
) {
    scheduledCount.intValue = world.listScheduled(chatId).size
}
