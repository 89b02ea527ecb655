package app.player2

import app.hls.RenderTierSelector

/** A quality of an HLS stream: its bandwidth ([value]), label and variant playlist. */
data class PlaylistTrack(val value: Double, val label: String, val url: String) {
    val name: String get() = label
    val id: String get() = url
}

typealias PlayerSource = PlaylistTrack

/** An audio track of a stream. */
data class AudioOption(val name: String, val language: String, val label: String, @get:JvmName("getIsDefault") val isDefault: Boolean) {
    val default: Boolean get() = isDefault
    fun name(): String = name
    fun isDefault(): Boolean = isDefault
}

/** A subtitle track of a stream. */
data class SubTitleOption(
    val langCode: String,
    val langName: String,
    val formatName: String,
    val trackId: String,
    val isCc: Boolean,
) {
    val label: String get() = langName
    fun label(): String = langName
    fun code(): String = langCode
}

typealias SubtitleOption = SubTitleOption

/** The playlist fetched ahead for a resume, with the segments around the resume point. */
internal typealias PrefetchResult = FrameHolder

/** The value the VLC factory state holds while the factory is being made. */
internal object VlcFactoryLoading

/** The render tier of app.hls's selector under the player2 names. */
internal object RenderSizing {
    fun videoResolution(): VideoResolution = VideoResolution.valueOf(RenderTierSelector.tier.name)

    fun fit(width: Int, height: Int): Pair<Int, Int> = RenderTierSelector.scaleToFit(width, height)
}

/**
 * The CMPlayer's own playback state. In HLS mode VLC reads a stitched stream, so the position
 * comes from a [PlaybackClock] that a seek moves.
 */
internal class PlayerState {
    val isReady = true
    var isHlsMode = false
    var durationSeconds = 0
    private val clock = PlaybackClock()

    val currentPositionMs: Long get() = clock.elapsedMillis

    fun seekTo(positionMs: Long) = clock.setElapsedMillis(positionMs)

    fun resetPosition() = clock.reset()
}
