package app.office.ui

import com.selvario.chat.ChatMessage

/** Orders messages by [ChatMessage.b], largest first. */
class MessageTimeComparator<T> : Comparator<ChatMessage> {
    /**
     * The arguments are swapped, which gives descending order: largest b() first.
     */
    override fun compare(a: ChatMessage, b: ChatMessage) =
        compareValues(b.b(), a.b())
}
