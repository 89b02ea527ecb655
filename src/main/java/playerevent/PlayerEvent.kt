/*
 * Models the events a video player reports as a sealed hierarchy that callers can match
 * exhaustively. Each variant that carries a value has a parse factory that turns the raw text
 * payload into a typed value, or returns null when the text does not convert. The companion create
 * picks the factory by EventType, so it is the single path from a type and its string data to an
 * event. A null from create covers both an unknown type and unparsable data.
 */
package playerevent

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Event emitted by video player
 */
sealed class PlayerEvent {
    data class ErrorEvent(val reason: String) : PlayerEvent() {
        /**
         * Replaces the data-class default, so the text reads Error(reason=...) instead of naming
         * ErrorEvent.
         */
        override fun toString(): String = "Error(reason=$reason)"
    }

    /**
     * Outside this class it is built through parse, which reads the text as seconds, so "12.5"
     * gives 12.5 seconds. NaN is dropped first because toDuration rejects it with an exception.
     */
    data class DurationChanged private constructor(val duration: Duration) : PlayerEvent() {
        companion object {
            fun parse(input: String): DurationChanged? =
                input
                    .toDoubleOrNull()
                    ?.takeUnless { it.isNaN() }
                    ?.let { seconds ->
                        DurationChanged(seconds.toDuration(DurationUnit.SECONDS))
                    }
        }
    }

    object Ready : PlayerEvent()
    data class StateUpdate(val status: PlayerState) : PlayerEvent() {
        enum class PlayerState(val label: String) {
            UNSTARTED("UNSTARTED"),
            ENDED("ENDED"),
            PLAYING("PLAYING"),
            PAUSED("PAUSED"),
            BUFFERING("BUFFERING"),
            QUEUED("CUED"),
            ;
        }

        override fun toString(): String = "State(status=$status)"

        companion object {
            /**
             * Matching is exact and case-sensitive on label, not on the enum name: "CUED" yields
             * QUEUED, while "QUEUED" or "playing" yield null.
             */
            fun parse(input: String): StateUpdate? =
                PlayerState.entries
                    .firstOrNull { it.label == input }
                    ?.let(::StateUpdate)
        }
    }

    data class Progress private constructor(val position: Duration) : PlayerEvent() {
        companion object {
            fun parse(input: String): Progress? =
                input
                    .toDoubleOrNull()
                    ?.takeUnless { it.isNaN() }
                    ?.let { seconds ->
                        Progress(seconds.toDuration(DurationUnit.SECONDS))
                    }
        }
    }

    data class VolumeChange(val volume: Float) : PlayerEvent() {
        companion object {
            fun parse(input: String): VolumeChange? =
                input
                    .toFloatOrNull()
                    ?.let(::VolumeChange)
        }
    }

    data class RateChange(val rate: Float) : PlayerEvent() {
        companion object {
            fun parse(input: String): RateChange? =
                input
                    .toFloatOrNull()
                    ?.let(::RateChange)
        }
    }

    data class MuteChange(val isMute: Boolean) : PlayerEvent() {
        companion object {
            /**
             * toBooleanStrictOrNull accepts only the exact strings "true" and "false", so "True"
             * or "1" give null; PauseChange parses the same way.
             */
            fun parse(input: String): MuteChange? =
                input
                    .toBooleanStrictOrNull()
                    ?.let(::MuteChange)
        }
    }

    data class PauseChange(val isPause: Boolean) : PlayerEvent() {
        companion object {
            fun parse(input: String): PauseChange? =
                input
                    .toBooleanStrictOrNull()
                    ?.let(::PauseChange)
        }
    }

    object FullscreenToggle : PlayerEvent()
    object BackAction : PlayerEvent()
    data class VideoId(val id: String) : PlayerEvent() {
        companion object {
            /**
             * A null input gives null; any other string is kept as the id without checks.
             */
            fun parse(input: String?): VideoId? =
                input
                    ?.let(::VideoId)
        }
    }

    companion object {
        /**
         * Creates the event of the given type from its data
         */
        fun create(
            type: EventType?,
            data: String,
        ): PlayerEvent? =
            when (type) {
                // Ready, FullscreenToggle and BackAction are singletons, so their branches ignore
                // data.
                EventType.READY -> Ready
                EventType.VIDEO_LENGTH ->
                    DurationChanged.parse(data)
                // The reason is the raw data, unparsed, so this branch never returns null.
                EventType.ERROR -> ErrorEvent(data)
                EventType.VIDEO_ID -> VideoId.parse(data)
                EventType.PROGRESS -> Progress.parse(data)
                EventType.STATE_UPDATE -> StateUpdate.parse(data)
                EventType.VOLUME_CHANGE -> VolumeChange.parse(data)
                EventType.RATE_UPDATE -> RateChange.parse(data)
                EventType.MUTE_UPDATE -> MuteChange.parse(data)
                EventType.PAUSE_CHANGE -> PauseChange.parse(data)
                EventType.FULLSCREEN_TOGGLE -> FullscreenToggle
                EventType.BACK_ACTION -> BackAction
                null -> null
            }
    }
}
