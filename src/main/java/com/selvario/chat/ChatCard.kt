package com.selvario.chat

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One tappable item of a chat card: what it opens ([openTarget]) and what it carries for that. */
@Serializable
data class ChatCardItem(
    val openTarget: String,
    val entityId: String? = null,
    val title: String? = null,
    val price: ChatCardPrice? = null,
    val link: String? = null,
    val phoneNumber: String? = null,
    val testId: String? = null,
    val testType: String? = null,
    val query: String? = null,
    val searchFilter: String? = null,
    val notice: JsonElement? = null,
    val action: ChatCardBannerAction? = null,
    val cardType: String? = null,
    val image: String? = null,
    val description: String? = null,
    val offer: ChatCardOffer? = null,
    /** When a live class or test starts or ends (ISO instants), and how long it runs. */
    val startsAt: String? = null,
    val endsAt: String? = null,
    val durationSeconds: Int? = null,
    val questions: Int? = null,
    val marks: Double? = null,
    val subject: String? = null,
) {
    /** What the card is, under the name the card views read. */
    val kind: String get() = openTarget
    val phone: String? get() = phoneNumber
}

/** A chat message made of cards: a title over one big card or a row of small ones. */
@Serializable
data class ChatCard(
    val title: String? = null,
    val items: List<ChatCardItem> = emptyList(),
)

/** A time-limited price of a course or package card. */
@Serializable
data class ChatCardOffer(
    val amount: Double,
    val code: String? = null,
    val endsAt: String? = null,
)

@Serializable
data class ChatCardPrice(
    val amount: Double = 0.0,
    val isFree: Boolean? = null,
    val original: Double = 0.0,
    val currency: String = "",
) {
    val free: Boolean get() = isFree == true
}

/** One member's line of a quiz leaderboard. */
@Serializable
data class ChatQuizRow(
    val userId: String,
    val name: String,
    val rank: Int? = null,
    val correct: Int = 0,
    val answers: Int = 0,
    val streak: Int = 0,
    val bestStreak: Int = 0,
    val isMe: Boolean = false,
)

/** The quiz leaderboard of a chat for one period (week, month, all). */
@Serializable
data class ChatQuizBoard(
    val participants: List<ChatQuizRow> = emptyList(),
    val totalParticipants: Int = 0,
    val myRank: ChatQuizRow? = null,
)

/** The action of a promo banner forwarded into a chat. */
@Serializable
data class ChatCardBannerAction(
    val actionType: String? = null,
    val internalView: String? = null,
    val title: String? = null,
)

/** How many days in a row this user has answered the daily quiz. */
@Serializable
data class ChatStreak(val count: Int) {
    fun days(): Int = count
}

/** The answer to a quiz: the message as it now stands, and the streak it keeps. */
@Serializable
data class ChatQuizAnswer(val message: ChatMessage, val streak: ChatStreak? = null)
