package app.chat.ui

import io.github.vinceglb.filekit.PlatformFile

/** A picked file: the file itself, its name and size, what kind of message it makes, and the error that keeps it from being sent. */
typealias ChatItem = PlatformFile

class ChatListItem(
    val item: ChatItem,
    val name: String,
    val size: Long,
    val kind: String?,
    val mimeType: String?,
    val badge: String?
)
