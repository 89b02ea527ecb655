/*
 * Splits an optional leading emoji off text and maps it to a keyword, checking a fixed table
 * longest entry first.
 */
package app.chat.ui

internal object EmojiPrefixParser {
    /**
     * Sorted longest first so a variant with a selector, such as ✍️, is tried before the bare ✍;
     * equal lengths keep list order.
     */
    private val emojiKeywords = listOf(
        "❓" to "quiz",
        "🎤" to "voice",
        "🎬" to "video",
        "📷" to "image",
        "📄" to "file",
        "🎵" to "audio",
        "📊" to "poll",
        "📅" to "event",
        "🎓" to "course",
        "📦" to "package",
        "📝" to "test",
        "✍️" to "subjective",
        "✍" to "subjective",
        "🔴" to "zoom",
        "👨‍🏫" to "instructor",
        "🗂️" to "category",
        "🗂" to "category",
        "💬" to "chat",
        "📢" to "notice",
        "🖼️" to "banner",
        "🖼" to "banner",
        "📞" to "support_call",
        "🧾" to "transactions",
        "👤" to "edit_profile",
        "⬇️" to "downloads",
        "⬇" to "downloads",
        "📚" to "library",
        "🔔" to "notifications",
        "🏠" to "home",
        "🔍" to "search",
        "🗓️" to "today_uploads",
        "🗓" to "today_uploads",
        "🔗" to "link",
    ).sortedByDescending { it.first.length }

    fun parseLeadingEmoji(text: String): Pair<String?, String> {
        val stripped = text.trimStart()
        for ((emoji, keyword) in emojiKeywords) {
            if (stripped.startsWith(emoji)) {
                val rest = stripped
                    .removePrefix(emoji)
                    .removePrefix("\uFE0F") // Variation Selector-16
                    .trimStart()
                return keyword to rest
            }
        }
        // With no match the original text comes back with its leading whitespace, unlike the
        // trimmed rest of a match.
        return null to text
    }

    fun stripLeadingEmoji(text: String): String = parseLeadingEmoji(text).second
}
