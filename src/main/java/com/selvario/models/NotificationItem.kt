package com.selvario.models

/** One notification shown in the app: its id, title and text. */
data class NotificationItem(
    val id: String,
    val title: String,
    val body: String,
)
