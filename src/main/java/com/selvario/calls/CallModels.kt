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
    val answerer: CallContact? = null,
    val isFlagged: Boolean = false,
    val direction: CallDirection = CallDirection.INCOMING,
    val missed: Boolean = false,
    val startedAt: Long = 0L,
    val durationSeconds: Long = 0L,
)

/** Where a call stands, from dialing to its end. */
@Serializable
enum class CallPhase { DIALING, RINGING, CONNECTING, ACTIVE, RECONNECTING, ENDED }

/** Why a call ended: hung up as usual, or declined, missed or failed. */
@Serializable
enum class CallEndReason { NORMAL, DECLINED, MISSED, FAILED }

/** The connection's quality, shown as bars. */
enum class CallQuality { GOOD, FAIR, POOR }

/** The audio routes the call screen offers. */
enum class CallEvent { PHONE, SPEAKER, BLUETOOTH, HEADPHONES }

/** The routes offered, the one in use and the Bluetooth device's name. */
data class CallWays(
    val available: List<CallEvent> = listOf(CallEvent.PHONE, CallEvent.SPEAKER),
    val current: CallEvent = CallEvent.PHONE,
    val bluetoothName: String? = null,
)

/** One live call as the call screens show it. */
data class CallInfo(
    val view: CallView,
    val phase: CallPhase,
    val name: String = view.contact.name,
    val avatar: String? = view.contact.avatar,
    val onHold: Boolean = false,
    val muted: Boolean = false,
    val remoteMuted: Boolean = false,
    val quality: CallQuality? = null,
    val direction: CallDirection = view.direction,
    val answered: Boolean = false,
    val endReason: CallEndReason = CallEndReason.NORMAL,
    val endMessage: String? = null,
    val answeredAt: Long = 0L,
)

/** The status line of a call and its duration as text. */
object CallDetailsFactory {
    fun statusLabel(c: CallInfo, seconds: Int): String = when (c.phase) {
        CallPhase.DIALING -> "Calling\u2026"
        CallPhase.RINGING -> if (c.direction == CallDirection.INCOMING) "Incoming call" else "Ringing\u2026"
        CallPhase.CONNECTING -> "Connecting\u2026"
        CallPhase.RECONNECTING -> "Reconnecting\u2026"
        CallPhase.ACTIVE -> if (c.onHold) "On hold" else formatDuration(seconds)
        CallPhase.ENDED -> c.endMessage ?: "Call ended"
    }

    /** m:ss, or h:mm:ss from an hour on. */
    fun formatDuration(seconds: Int): String {
        val s = seconds.coerceAtLeast(0)
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }
}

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

/** A live call from the signed-in user's side; [seconds] counts from the answer. */
@Serializable
data class LiveCall(
    val call: CallView,
    val phase: CallPhase,
    val muted: Boolean = false,
    val remoteMuted: Boolean = false,
    val answered: Boolean = false,
    val endReason: CallEndReason = CallEndReason.NORMAL,
    val seconds: Int = 0,
) {
    /** What the call screens show; an ended call that was not hung up says why. */
    fun info(): CallInfo = CallInfo(
        view = call,
        phase = phase,
        muted = muted,
        remoteMuted = remoteMuted,
        answered = answered,
        endReason = endReason,
        endMessage = when (endReason) {
            CallEndReason.NORMAL -> null
            CallEndReason.DECLINED -> "Call declined"
            CallEndReason.MISSED -> if (call.direction == CallDirection.INCOMING) "Missed call" else "No answer"
            CallEndReason.FAILED -> "Call failed"
        },
    )
}

@Serializable
internal data class LiveCallPage(val calls: List<LiveCall> = emptyList())

@Serializable
internal data class CallMuteBody(val muted: Boolean? = null)
