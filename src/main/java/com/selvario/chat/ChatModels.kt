package com.selvario.chat

import kotlinx.serialization.Serializable

/*
 * The chat data the chat screens read: one chat row of the list, one message of a thread and the
 * wrapper the thread keeps per message (its send state). Fields are the ones the screens use.
 */

/** One chat of the list. */
@Serializable
data class ChatSummary(
    val id: String,
    val title: String,
    val avatarUrl: String? = null,
    val isGroup: Boolean = false,
    val lastMessage: String? = null,
    val lastMessageId: Long = 0L,
    val lastAt: Long = 0L,
    val unreadCount: Int = 0,
    val pinned: Boolean = false,
    val muted: Boolean = false,
    val markedUnread: Boolean = false,
    val archived: Boolean = false,
    val blocked: Boolean = false,
    /** The other member of a one-to-one chat. */
    val peerUserId: String? = null,
) {
    /** The title under the name ChatNotificationHost reads. */
    val name: String get() = title
    /** The id under the names the chat-list rows and actions read. */
    val chatId: String get() = id
    val key: String get() = id
    val isArchived: Boolean get() = archived
    val isMuted: Boolean get() = muted
    val isPinned: Boolean get() = pinned
}

/** The message a reply quotes. */
@Serializable
data class ChatReplyTo(
    val id: Long,
    val sender: String,
    val text: String,
    val label: String? = null,
)

/** A user named with @ in a message body. */
@Serializable
data class ChatMention(
    val userId: String,
    val name: String,
)

/** One user's emoji on a message. */
@Serializable
data class ChatReaction(
    val userId: String,
    val emoji: String,
)

/** One message of a thread. */
@Serializable
data class ChatMessage(
    val id: Long = 0L,
    val chatId: String = "",
    val type: String = "text",
    val body: String = "",
    val senderId: String = "",
    val senderName: String = "",
    val sentAt: Long = 0L,
    val deleted: Boolean = false,
    val edited: Long? = null,
    val starred: Boolean = false,
    val forwarded: Boolean = false,
    val replyTo: ChatReplyTo? = null,
    val mentions: List<ChatMention> = emptyList(),
    val reactions: List<ChatReaction> = emptyList(),
    val clientId: String? = null,
)

/** Where a message is on its way out. */
enum class ChatStatus { SENDING, SENT, FAILED }

/** A message as the thread holds it: [key] stays the same from sending to sent. */
data class ChatEntry(
    val key: String,
    val status: ChatStatus,
    val message: ChatMessage,
)

/** One page of a thread, oldest first; [hasMore] when older messages remain. */
@Serializable
data class ChatMessagePage(
    val messages: List<ChatMessage> = emptyList(),
    val hasMore: Boolean = false,
    /** The chat's pinned message, if any. */
    val pinned: ChatMessage? = null,
)

@Serializable
internal data class ChatListResponse(val chats: List<ChatSummary> = emptyList())

@Serializable
internal data class SendMessageBody(val text: String, val clientId: String, val replyTo: Long? = null)

@Serializable
internal data class StartChatBody(val userId: String)

/** The per-user settings of one chat; a null field stays as it is. */
@Serializable
internal data class ChatFlagsBody(
    val muted: Boolean? = null,
    val mutedForever: Boolean? = null,
    val archived: Boolean? = null,
    val pinned: Boolean? = null,
    val blocked: Boolean? = null,
    val userId: String? = null,
)

@Serializable
internal data class MessageChangeBody(
    val text: String? = null,
    val starred: Boolean? = null,
    val emoji: String? = null,
    val forEveryone: Boolean? = null,
)

@Serializable
internal data class PinMessageBody(val messageId: Long?)

@Serializable
internal data class ClearChatBody(val delete: Boolean)

@Serializable
internal data class ReportChatBody(val reason: String, val note: String, val messageId: Long? = null)
