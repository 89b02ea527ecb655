/*
 * Part of the backend stand-in (stubs/): the short real video that the lesson videos play, made
 * once at start. With ffmpeg on the machine it is ffmpeg's test picture (20 s, 320x180, H.264,
 * index first so that a player needs no seeking to start) with two AAC audio tracks (English: a
 * 440 Hz tone, Hindi: 660 Hz) and an English subtitle track, as an MP4 file (and a 160x90 copy,
 * the lower download quality), and both cut into 2 s MPEG-TS segments (picture and both audio
 * tracks) as HLS: a master playlist whose two variants (180p, 90p) have their segments
 * AES-128-CBC encrypted here with a key made at start. Without ffmpeg there is no video to serve
 * and the media endpoints answer 404.
 */
package stubs

import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class VideoMedia(private val dir: File) {

    /** The AES-128 key of the HLS segments, as the player is handed it. */
    val key: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }
    private val iv: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    val mp4: File get() = File(dir, "lesson.mp4")

    /** The same video at 160x90, the lower of the two download qualities. */
    val small: File get() = File(dir, "lesson-90.mp4")

    /** True once the MP4 and the encrypted HLS copy exist. */
    val ready: Boolean by lazy { make() }

    /** An HLS playlist by its file name: the master "index.m3u8" or a variant's; addresses are relative to it. */
    fun playlist(name: String = "index.m3u8"): String? =
        File(dir, name).takeIf { ready && name in listOf("index.m3u8", "180p.m3u8", "90p.m3u8") && it.isFile }?.readText()

    /** An encrypted segment by its file name ("180p-seg0.ts", "90p-seg0.ts" …), or null. */
    fun segment(name: String): ByteArray? =
        File(dir, "enc-$name").takeIf { ready && Regex("(180|90)p-seg\\d+\\.ts").matches(name) && it.isFile }?.readBytes()

    private fun run(vararg args: String): Boolean = runCatching {
        ProcessBuilder(*args).directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "ffmpeg.log")).start().waitFor() == 0
    }.getOrDefault(false)

    private fun make(): Boolean {
        dir.mkdirs()
        File(dir, "lesson.srt").writeText("1\n00:00:00,000 --> 00:00:10,000\nThe test picture\n\n2\n00:00:10,000 --> 00:00:20,000\nIts second half\n")
        val made = run(
            "ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x180:rate=25",
            "-f", "lavfi", "-i", "sine=frequency=440", "-f", "lavfi", "-i", "sine=frequency=660", "-i", "lesson.srt",
            "-map", "0:v", "-map", "1:a", "-map", "2:a", "-map", "3:s", "-t", "20", "-c:v", "libx264", "-g", "50", "-pix_fmt", "yuv420p",
            "-c:a", "aac", "-c:s", "mov_text", "-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=hin",
            "-metadata:s:s:0", "language=eng", "-disposition:s:0", "0", "-movflags", "+faststart", mp4.name,
        ) && run(
            "ffmpeg", "-y", "-loglevel", "error", "-i", mp4.name, "-map", "0", "-vf", "scale=160:90", "-c:v", "libx264", "-g", "50", "-pix_fmt", "yuv420p",
            "-c:a", "copy", "-c:s", "copy", "-movflags", "+faststart", small.name,
        ) && listOf("180p" to mp4, "90p" to small).all { (quality, file) ->
            run(
                "ffmpeg", "-y", "-loglevel", "error", "-i", file.name, "-map", "0:v", "-map", "0:a", "-c", "copy", "-f", "hls", "-hls_time", "2",
                "-hls_playlist_type", "vod", "-hls_segment_filename", "$quality-seg%d.ts", "plain-$quality.m3u8",
            )
        }
        if (!made) return false
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val keyTag = "#EXT-X-KEY:METHOD=AES-128,URI=\"key\",IV=0x" + iv.joinToString("") { "%02x".format(it) }
        for (quality in listOf("180p", "90p")) {
            val lines = File(dir, "plain-$quality.m3u8").readLines()
            lines.filter { it.endsWith(".ts") }.forEach { File(dir, "enc-$it").writeBytes(cipher.doFinal(File(dir, it).readBytes())) }
            val out = lines.toMutableList()
            out.add(out.indexOfFirst { it.startsWith("#EXTINF") }.coerceAtLeast(0), keyTag)
            File(dir, "$quality.m3u8").writeText(out.joinToString("\n", postfix = "\n"))
        }
        // The master playlist lists both variants at their real bit rates (20 s of video).
        File(dir, "index.m3u8").writeText(buildString {
            append("#EXTM3U\n")
            append("#EXT-X-STREAM-INF:BANDWIDTH=${mp4.length() * 8 / 20},RESOLUTION=320x180\n180p.m3u8\n")
            append("#EXT-X-STREAM-INF:BANDWIDTH=${small.length() * 8 / 20},RESOLUTION=160x90\n90p.m3u8\n")
        })
        return true
    }
}
