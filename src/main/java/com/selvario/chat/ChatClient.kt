package com.selvario.chat

import kotlinx.coroutines.flow.StateFlow

/**
 * What one open thread needs from its backend: the chat store for the app's chats, the office
 * client for the office inbox. The thread screen takes it from LocalChatClient.
 */
interface ChatClient {
    /** The signed-in user, whose messages are drawn as mine. */
    fun myId(): String?

    fun currentChatId(): String?

    /** The thread on screen, or null when none is open. */
    fun setActive(chatId: String?)

    fun thread(chatId: String): StateFlow<ChatThreadState>

    /** Loads the newest page; null when it loaded, else the error to show. */
    suspend fun loadLatest(chatId: String): String?

    /** Loads the page before the oldest loaded message. */
    suspend fun loadOlder(chatId: String): String?

    fun sendMessage(chatId: String, text: String, replyTo: ChatMessage?)

    /** Sends a failed entry again, under the same key. */
    fun persistEntry(chatId: String, entry: ChatEntry)

    /** Keeps what was typed in [chatId] and not sent; an empty text drops it. */
    fun setDraft(chatId: String, text: String) {}

    /** What [setDraft] keeps for [chatId]; empty when nothing is kept. */
    fun draft(chatId: String): String = ""
}
