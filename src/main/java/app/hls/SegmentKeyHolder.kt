/*
 * Pairs a PlaylistDownloader with byte arrays looked up by integer.
 */
package app.hls

internal class SegmentKeyHolder(val key: PlaylistDownloader, val keyMap: Map<Int, ByteArray>)
