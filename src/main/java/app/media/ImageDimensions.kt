package app.media

import app.browser.BackgroundIo
import app.chat.ui.ChatItem
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

object ImageDimensions {
    /** Reads the file's bytes, its pixel size and a tiny preview; null on any failure. */
    suspend fun readImageSize(file: ChatItem): ImageData? = runCatching {
        val raw = BackgroundIo.readBytes(file, 80, 1600, 1600)
        // An unrecognized header still yields ImageData, with null width and height.
        val (w, h) = parseImageDimensions(raw) ?: Pair(null, null)
        ImageData(raw, w, h, toBase64Preview(raw))
    }.getOrNull()

    /**
     * Tiny re-encoded copy of the image as Base64, or null when there is nothing
     * to encode, the encoded bytes are too large, or encoding fails.
     */
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun toBase64Preview(bytes: ByteArray?): String? {
        return runCatching {
            // This return leaves toBase64Preview itself, since runCatching is inline.
            if (bytes == null || bytes.isEmpty()) return null
            val small = BackgroundIo.encodeBytes(
                data = bytes,
                quality = 45,
                maxWidth = 24,
                maxHeight = 24
            )
            // The size check applies to the bytes before Base64: 2900 bytes become 3868
            // characters. An empty encode gives null.
            val b64 = Base64.Default.encode(small)
            // Keep tiny.
            b64.takeIf { small.size in 1..2900 }
        }.getOrNull()
    }

    /**
     * Parse just enough header bytes to recover width/height without a full decode.
     * Supports PNG, JPEG, and WebP.
     */
    fun parseImageDimensions(bytes: ByteArray): Pair<Int, Int>? = when {
        // PNG: 0x89 'PNG' ... width/height are big-endian uint32 at offsets 16/20.
        bytes.size > 24 && bytes[0].toUByte().toInt() == 137 &&
            bytes[1].toUByte().toInt() == 80 && bytes[2].toUByte().toInt() == 78 &&
            bytes[3].toUByte().toInt() == 71 -> readUInt32BE(bytes, 16) to readUInt32BE(bytes, 20)

        // WebP: 'RIFF' ... 'WEBP' followed by a VP8 (lossy), VP8L (lossless), or VP8X chunk.
        bytes.size > 30 && bytes[0].toUByte().toInt() == 82 &&
            bytes[1].toUByte().toInt() == 73 && // R, I
            bytes[8].toUByte().toInt() == 87 &&
            bytes[9].toUByte().toInt() == 69 -> // W, E
            when (bytes.decodeToString(startIndex = 12, endIndex = 16)) {
                "VP8 " -> (readUInt16LE(bytes, 26) and 0x3FFF) to (readUInt16LE(bytes, 28) and 0x3FFF)
                "VP8L" -> {
                    // Little-endian bits: the low 14 hold width minus one and the next 14 height
                    // minus one, so a low field of 99 means width 100.
                    val bits = unsignedByteAt(bytes, 21) or (unsignedByteAt(bytes, 22) shl 8) or
                        (unsignedByteAt(bytes, 23) shl 16) or (unsignedByteAt(bytes, 24) shl 24)
                    ((bits and 0x3FFF) + 1) to (((bits shr 14) and 0x3FFF) + 1)
                }
                "VP8X" -> (1 + (unsignedByteAt(bytes, 24) or (unsignedByteAt(bytes, 25) shl 8) or
                    (unsignedByteAt(bytes, 26) shl 16))) to
                    (1 + (unsignedByteAt(bytes, 27) or (unsignedByteAt(bytes, 28) shl 8) or
                        (unsignedByteAt(bytes, 29) shl 16)))
                else -> null
            }

        // JPEG: 0xFFD8, then walk segments until an SOF marker (0xC0..0xCF, excluding
        // 0xC4/0xC8/0xCC) which carries height then width as big-endian uint16.
        bytes.size > 4 && bytes[0].toUByte().toInt() == 0xFF &&
            bytes[1].toUByte().toInt() == 0xD8 -> {
            var i = 2
            var result: Pair<Int, Int>? = null
            // Keeps i + 8 in bounds, the last byte a frame header read touches.
            while (i + 9 < bytes.size && result == null) {
                if (bytes[i].toUByte().toInt() != 0xFF) { i++; continue }
                val marker = bytes[i + 1].toUByte().toInt()
                // These markers stand alone, with no length field after them.
                if (marker == 0xD8 || marker == 0x01 || marker in 0xD0..0xD7) {
                    i += 2
                    continue
                }
                val segmentLength = readUInt16BE(bytes, i + 2)
                val isStartOfFrame = marker in 0xC0..0xCF &&
                    marker != 0xC4 && marker != 0xC8 && marker != 0xCC
                if (isStartOfFrame) {
                    // Height sits at i+5 and width at i+7, after the length and precision bytes.
                    result = readUInt16BE(bytes, i + 7) to readUInt16BE(bytes, i + 5)
                } else {
                    // The length counts its own two bytes but not the marker, so FF E0 00 10 moves
                    // i forward 18.
                    i += 2 + segmentLength
                }
            }
            result
        }

        else -> null
    }

    /** Byte-at-index helpers. */
    private fun unsignedByteAt(bytes: ByteArray, i: Int): Int = bytes[i].toUByte().toInt()

    private fun readUInt16BE(bytes: ByteArray, i: Int): Int = (unsignedByteAt(bytes, i) shl 8) or unsignedByteAt(bytes, i + 1)

    /**
     * A value with the top bit set comes back negative, since the result is a signed Int.
     */
    private fun readUInt32BE(bytes: ByteArray, i: Int): Int = (readUInt16BE(bytes, i) shl 16) or readUInt16BE(bytes, i + 2)

    private fun readUInt16LE(bytes: ByteArray, i: Int): Int = unsignedByteAt(bytes, i) or (unsignedByteAt(bytes, i + 1) shl 8)
}
