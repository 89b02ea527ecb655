package com.selvario.chat

import kotlinx.serialization.Serializable

/** A person found by the contact search, with whom a chat can be started. */
@Serializable
data class ChatContact(
    val id: String,
    val name: String,
    val phone: String? = null,
    val subtitle: String? = null,
)
