package app.player2

/**
 * Holds a [SegmentPlaylist] state together with frame bytes keyed by index.
 */
internal class FrameHolder(
    val state: SegmentPlaylist,
    val frames: Map<Int, ByteArray>,
)
