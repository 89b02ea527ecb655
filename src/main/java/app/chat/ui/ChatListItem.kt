package app.chat.ui

/** A row in the conversation list. */
internal class ChatListItem(
    val kind: ChatItem,
    val title: String,
    val timestamp: Long,
    val subtitle: String?,
    val photoUrl: String?,
    val badge: String?
)
