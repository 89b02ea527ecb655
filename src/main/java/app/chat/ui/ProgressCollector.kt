/*
 * Builds a collector that calls store.h with the chat id on every emission and ignores the emitted
 * pair.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionNaming")
internal fun ProgressCollector(store: ChatStore, chatId: String): FlowCollector<Pair<Int, Int>> = FlowCollector {
    store.h(chatId)
}
