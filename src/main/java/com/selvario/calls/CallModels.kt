package com.selvario.calls

import kotlinx.serialization.Serializable

/** Who is at the other end of a call. */
@Serializable
data class CallContact(
    val name: String = "",
    val avatar: String? = null,
    val isOffice: Boolean = false,
    val number: String? = null,
)

/** Which way a call went. */
@Serializable
enum class CallDirection { INCOMING, OUTGOING }

/**
 * One call as the call log keeps it. [app] is "app" or "whatsapp"; [answerer] is the teammate who
 * took an office call; [conversationId] is the chat the call belongs to.
 */
@Serializable
data class CallView(
    val id: String,
    val conversationId: String = "",
    val contact: CallContact = CallContact(),
    val app: String = "app",
    val answerer: String? = null,
    val isFlagged: Boolean = false,
    val direction: CallDirection = CallDirection.INCOMING,
    val missed: Boolean = false,
    val startedAt: Long = 0L,
    val durationSeconds: Long = 0L,
)

/** The audio routes a call can use; the desktop has one. */
enum class AudioRoute { DEFAULT }

/** The route in use and the ones offered. */
data class RingState(val route: AudioRoute, val available: List<AudioRoute>)

/** A change of one call the manager reports: [callId] and what happened to it. */
data class CallState(val callId: String, val ended: Boolean)

@Serializable
internal data class CallLogPage(val calls: List<CallView> = emptyList())

@Serializable
internal data class CallFlagBody(val flagged: Boolean)
