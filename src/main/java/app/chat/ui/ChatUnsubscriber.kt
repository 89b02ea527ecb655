/*
 * Unsubscribes the store from the chat with the given id.
 */
package app.chat.ui

import com.selvario.chat.ChatStore

private fun onChatDispose(store: ChatStore, id: String) = store.unsubscribe(id)
