package com.selvario.audio

import kotlinx.serialization.Serializable

/** One playable track of the audio library. [url] may be relative to the API base URL. */
@Serializable
data class AudioTrack(
    val id: String,
    val title: String,
    val artist: String = "",
    val album: String? = null,
    val collection: String = "",
    val artworkUri: String? = null,
    val url: String = "",
    val isHls: Boolean = false,
    val keyUri: String? = null,
    val durationMs: Long = 0L,
    val bookId: String? = null,
    val courseId: String? = null,
    val isPlaceholder: Boolean = false,
    val isUnavailable: Boolean = false,
) {
    val artUri: String? get() = artworkUri
    val duration: Long get() = durationMs
}

/** A titled row of the audio home. [layout] is "hero", "list" or anything else (a plain list). */
@Serializable
data class AudioSection(
    val title: String,
    val layout: String = "",
    val kind: String? = null,
    val tracks: List<AudioTrack> = emptyList(),
) {
    /** "See all" opens the section's [kind] as a list; sections without one have none. */
    val onClick: String? get() = kind
}

/** A line of a track's transcript, from [startSeconds]. */
@Serializable
data class AudioCue(val text: String, val startSeconds: Double)

/** A chapter mark inside a track. */
@Serializable
data class AudioMark(val title: String, val timeSeconds: Int) {
    fun title(): String = title
    fun timeSeconds(): Int = timeSeconds
}

/** An audio book: its tracks in order and the course it belongs to. */
@Serializable
data class AudioBook(
    val id: String,
    val title: String,
    val author: String = "",
    val description: String = "",
    val artworkUri: String? = null,
    val courseId: String? = null,
    val tracks: List<AudioTrack> = emptyList(),
    val marks: List<AudioMark> = emptyList(),
    val cues: List<AudioCue> = emptyList(),
)

/** The audio home: its sections in order. */
@Serializable
data class AudioHome(val sections: List<AudioSection> = emptyList())

/** One page of a list of tracks. */
@Serializable
data class AudioPage(val tracks: List<AudioTrack> = emptyList(), val page: Int = 1, val hasMore: Boolean = false)

/** Whether audio is switched on for the institute, where its service answers, and the home entry's title and subtitle. */
@Serializable
data class AudioConfig(
    val enabled: Boolean,
    val baseUrl: String,
    val authToken: String,
    val title: String = "",
    val subtitle: String? = null,
)

/** The card shown for a lesson whose audio is part of a course the user has not opened. */
@Serializable
data class AudioPlay(val title: String, val message: String = "", val courseId: String)

/** What a lesson's audio is: a "book" to open, a song to play, or a play card. */
@Serializable
data class AudioItem(
    val type: String,
    val label: String = "",
    val book: AudioBook? = null,
    val isSong: Boolean = false,
    val track: AudioTrack? = null,
    val play: AudioPlay? = null,
)

/** A request, from a lesson anywhere in the app, to open that lesson's audio. */
data class AudioOpenRequest(val lessonId: String)

/** Where playback last stopped, as the server keeps it. */
@Serializable
data class SavedPosition(val trackId: String? = null, val positionMs: Long = 0L, val queue: List<AudioTrack> = emptyList())

/** The play queue and its state. */
data class PlayQueue(
    val tracks: List<AudioTrack> = emptyList(),
    val currentIndex: Int = -1,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val errorMessage: String? = null,
    val play: AudioPlay? = null,
    val speed: Float = 1f,
    val source: String? = null,
    /** The sleep timer: minutes until a pause (0 when off), or a pause at the track's end. */
    val sleepMinutes: Int = 0,
    val sleepAtEnd: Boolean = false,
) {
    val currentTrack: AudioTrack? get() = tracks.getOrNull(currentIndex)
    val isActive: Boolean get() = currentTrack != null
    val hasNext: Boolean get() = currentIndex in 0 until tracks.lastIndex
    val hasPrevious: Boolean get() = currentIndex > 0
}

/** The current track's position; [progress] is 0..1. */
data class PlaybackPosition(val positionMs: Long = 0L, val durationMs: Long = 0L) {
    val progress: Float get() = if (durationMs > 0) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
}

/** Times as the player shows them: m:ss, or h:mm:ss from an hour. */
object DurationFormatter {
    fun format(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
    }
}
