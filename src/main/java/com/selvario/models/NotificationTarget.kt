package com.selvario.models

import kotlinx.serialization.Serializable

/** Where a notification leads: its kind, the item's ids and an optional link. */
@Serializable
data class NotificationTarget(
    val type: String? = null,
    val id: String? = null,
    val url: String? = null,
    val replyId: String? = null,
    val contentType: String? = null,
    val courseId: String? = null,
    val title: String? = null,
)
