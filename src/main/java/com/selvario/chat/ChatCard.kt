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
)

@Serializable
data class ChatCardPrice(
    val amount: String? = null,
    val isFree: Boolean? = null,
)

/** The action of a promo banner forwarded into a chat. */
@Serializable
data class ChatCardBannerAction(
    val actionType: String? = null,
    val internalView: String? = null,
    val title: String? = null,
)
