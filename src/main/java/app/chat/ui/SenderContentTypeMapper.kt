package app.chat.ui

import com.selvario.chat.ChatEntry

// 1 for entries sent by the given sender, 2 for all others.
internal fun contentTypeAt(entries: List<ChatEntry>, senderId: String, index: Int): Int {
    // index must lie within entries, because the entry is read directly.
    val entry = entries[index]
    return if (entry.message.senderId == senderId) 1 else 2
}
