package com.selvario.chat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate

/**
 * One request to open something that waits until the screens can show it: [open] leaves it in
 * [current]; whoever routes it takes it with [peek], which leaves nothing behind.
 */
open class PendingRequest<T : Any> {
    private val pending = MutableStateFlow<T?>(null)
    val current: StateFlow<T?> = pending.asStateFlow()

    fun open(value: T) {
        pending.value = value
    }

    /** The request still waiting, taken out so it is routed once. */
    fun peek(): T? = pending.getAndUpdate { null }
}

/** The chat (by id) that a tapped banner or notification asks to open. */
object ChatNav : PendingRequest<String>()

/** A message that arrived in one of the user's chats, as the in-app banner shows it. */
data class ChatNotification(
    val chatId: String,
    val title: String,
    val avatarUrl: String?,
    /** Who wrote it, in a group; null in a one-to-one chat. */
    val sender: String?,
    val text: String,
    val sentAt: Long,
)
