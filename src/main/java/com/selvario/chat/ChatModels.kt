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
    /** False where this user may not write (a blocked chat); [restriction] says why. */
    val canSend: Boolean = true,
    val restriction: String? = null,
    /** The WhatsApp number of an office chat, its own or linked into it. */
    val phone: String? = null,
    /** A group member's role ("owner", "manager" …), the chat's kind and the theme set for the group. */
    val role: String? = null,
    val kind: String? = null,
    val themeName: String? = null,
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
    val media: ChatMedia? = null,
    val viewOnce: Boolean = false,
    /** A view-once message: whether this user opened it, and (for the sender) how many did. */
    val opened: Boolean = false,
    val openCount: Int? = null,
    /** Milliseconds a view-once message can still be opened. */
    val remaining: Long = 0L,
    val poll: ChatPoll? = null,
    val event: ChatEvent? = null,
    val quiz: ChatQuiz? = null,
    val card: ChatCard? = null,
    val link: ChatLinkPreview? = null,
    val expiresAt: Long? = null,
    val autoReply: Boolean = false,
    val forwardedMany: Boolean = false,
) {
    /** The body and chat under the names the quiz bubble and the sheets read. */
    val content: String get() = body
    val text: String get() = body
    val conversationId: String get() = chatId
    fun poll(): ChatPoll? = poll
    fun event(): ChatEvent? = event
    /** When it was sent, under the name the starred page reads. */
    fun time(): Long = sentAt
}

/** One starred message with the chat it stands in, as the starred page lists it. */
@Serializable
data class StarredItem(val chatId: String, val chatTitle: String, val message: ChatMessage) {
    /** The chat the message stands in. */
    fun id(): String = chatId
    fun info(): ChatMessage = message
}

@Serializable
internal data class StarredPage(val items: List<StarredItem> = emptyList(), val hasMore: Boolean = false)

/** The file of a photo, video, voice, audio or document message. */
@Serializable
data class ChatMedia(
    val url: String? = null,
    val name: String? = null,
    val mime: String? = null,
    val size: Long = 0L,
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Long? = null,
    /** A small Base64 image shown while the real one loads. */
    val preview: String? = null,
    val thumbUrl: String? = null,
    /** Where the sender's own copy is, while it uploads. */
    val localUri: String? = null,
) {
    val fileName: String get() = name.orEmpty()
    val localPath: String? get() = localUri
    val thumbLocalPath: String? get() = null
}

/** A poll: its options with their votes, and this user's picks. */
@Serializable
data class ChatPoll(
    val options: List<String> = emptyList(),
    val votes: List<Int> = emptyList(),
    val multiple: Boolean = false,
    val mine: List<Int> = emptyList(),
    val closed: Boolean = false,
) {
    fun selectedOptions(): List<Int> = mine
    fun allowsMultiple(): Boolean = multiple
    val total: Int get() = votes.sum()
}

/** An event with a time, place and link; members answer going / maybe / not going. */
@Serializable
data class ChatEvent(
    val start: String = "",
    val end: String? = null,
    val place: String = "",
    val link: String = "",
    val note: String = "",
    val counts: List<Int> = listOf(0, 0, 0),
    val mine: List<Int> = emptyList(),
    val cancelled: Boolean = false,
) {
    fun chosenOptions(): List<Int> = mine
}

/** A quiz question, daily or one-off; [distribution] counts each option's answers once shown. */
@Serializable
data class ChatQuiz(
    val options: List<ChatQuizOption> = emptyList(),
    val answered: List<Int>? = null,
    val userAnswer: Int? = null,
    val ended: Boolean = false,
    val answerTime: String? = null,
    val periodKey: String? = null,
    val number: Int = 1,
    val totalInPeriod: Int = 1,
    val image: String? = null,
    val distribution: List<Int>? = null,
    val answerCount: Int = 0,
    val correctCount: Int? = null,
    val explanationText: String? = null,
    val explanationImage: String? = null,
) {
    /** The share of answers that picked [index]. */
    fun fraction(index: Int): Float {
        val all = distribution?.sum() ?: 0
        return if (all == 0) 0f else (distribution?.getOrNull(index) ?: 0).toFloat() / all
    }
}

/** One answer of a quiz: text, picture or both. */
@Serializable
data class ChatQuizOption(val label: String = "", val image: String? = null)

/** A member of a chat, as the mention strip and the group info list them. */
@Serializable
data class ChatMember(
    val id: String,
    val name: String,
    val avatar: String = "",
    /** owner, manager or member, in this chat. */
    val role: String = "member",
    /** student or teacher, in the institute. */
    val type: String = "student",
) {
    fun displayName(): String = name
    fun avatarUrl(): String = avatar
    fun memberRole(): String = role
    fun userType(): String = type
}

/** One page of a group's members, with the group's title and member count. */
@Serializable
data class ChatMemberPage(
    val title: String,
    val count: Int,
    val members: List<ChatMember> = emptyList(),
    val hasMore: Boolean = false,
)

/** One person who received or read a message, and when (an ISO instant). */
@Serializable
data class ChatReceipt(val id: String, val name: String, val avatar: String = "", val at: String? = null)

/** Who read (and, in a one-to-one chat, received) one of this user's messages. */
@Serializable
data class ChatMessageInfo(
    val isDirect: Boolean,
    val recipients: Int,
    val readCount: Int,
    val readBy: List<ChatReceipt> = emptyList(),
    val deliveredTo: List<ChatReceipt> = emptyList(),
)

/** One page of a search in a chat, newest first; [before] is the cursor of the next older page. */
@Serializable
data class ChatSearchPage(val messages: List<ChatMessage> = emptyList(), val before: Long? = null)

/** The preview of the first link of a message. */
@Serializable
data class ChatLinkPreview(
    val url: String,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
)

/** The thread entry under the name the quiz bubble takes. */
typealias ConversationItem = ChatEntry

/** The send state under the name the quiz bubble reads. */
typealias MessageStatus = ChatStatus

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
internal data class SendMessageBody(
    val text: String,
    val clientId: String,
    val replyTo: Long? = null,
    val poll: NewPollBody? = null,
    val mentions: List<ChatMention> = emptyList(),
)

@Serializable
internal data class SendFileBody(
    val name: String,
    val mime: String?,
    val kind: String?,
    val data: String,
    val caption: String,
    val viewOnce: Boolean,
    val clientId: String,
)

@Serializable
internal data class ForwardBody(val chatId: String, val messageId: Long)

@Serializable
internal data class NewPollBody(val options: List<String>, val multiple: Boolean)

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
    val picks: List<Int>? = null,
)

@Serializable
internal data class PinMessageBody(val messageId: Long?)

@Serializable
internal data class ClearChatBody(val delete: Boolean)

@Serializable
internal data class ChatPictureBody(val data: String?)

@Serializable
internal data class ReportChatBody(val reason: String, val note: String, val messageId: Long? = null)

/** A message of the user's set to go to [chatId] at [sendAt] (an ISO instant), quoting the message [replyTo]. */
@Serializable
data class ChatScheduled(
    val id: Long,
    val chatId: String = "",
    val text: String = "",
    val sendAt: String = "",
    val replyTo: Long? = null,
)

@Serializable
internal data class ScheduledPage(val items: List<ChatScheduled> = emptyList())

/** A new scheduled message, or a change of one (a null field stays as it is). */
@Serializable
internal data class ScheduleBody(val text: String? = null, val sendAt: String? = null, val replyTo: Long? = null)
