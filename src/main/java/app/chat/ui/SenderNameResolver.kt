package app.chat.ui

import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatSummary

internal class SenderNameResolver(
    private val summary: ChatSummary?,
    private val fallback: String,
    private val entries: List<ChatEntry>,
) : (String) -> String {
    override fun invoke(email: String): String {
        // The summary's peer maps to the fallback; others are looked up among the entries.
        return if (email == summary?.peerUserId) fallback else
            entries.firstOrNull { it.message.senderId == email }?.message?.senderName.orEmpty()
    }
}
