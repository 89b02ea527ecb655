package com.selvario.chat

import kotlinx.serialization.Serializable

/** A person found by the contact search, with whom a chat can be started. */
@Serializable
data class ChatContact(
    val id: String,
    val name: String,
    val phone: String? = null,
    val subtitle: String? = null,
    /** student, teacher or staff. */
    val kind: String = "student",
    val role: String = "",
    val status: String? = null,
    val labels: List<String> = emptyList(),
    val avatar: String? = null,
    /** The institute's own accounts (the office), listed first. */
    val isSpecial: Boolean = false,
) {
    /** The detail line, the labels and the kind, under the names the new-chat rows read. */
    fun g(): String? = subtitle
    fun e(): List<String> = labels
    fun d(): String = kind
}

/** A special guest of the institute, whom every user may message. */
@Serializable
data class ChatGuest(val id: String, val name: String, val role: String = "", val status: String = "", val avatar: String? = null)

/** What the institute lets this user do in chats. */
@Serializable
data class ChatSettings(val guestsAllowed: Boolean = false, val theme: InstituteThemes? = null) {
    /** Whether a student may search classmates to start a chat. */
    fun canInviteGuests(): Boolean = guestsAllowed
}

/** The contact search's answer: the people found, the special guests and the chat settings. */
@Serializable
internal data class ChatContactPage(
    val contacts: List<ChatContact> = emptyList(),
    val guests: List<ChatGuest> = emptyList(),
    val settings: ChatSettings = ChatSettings(),
)
