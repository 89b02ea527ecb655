/*
 * Part of the backend stand-in (stubs/): the short real video that the lesson videos play, made
 * once at start. With ffmpeg on the machine it is ffmpeg's test picture and tone (20 s, 320x180,
 * H.264/AAC, index first so that a player needs no seeking to start) as an MP4 file (and a 160x90
 * copy, the lower download quality), and the
 * same cut into 2 s MPEG-TS segments as an HLS playlist whose segments are AES-128-CBC encrypted
 * here with a key made at start. Without ffmpeg there is no video to serve and the media
 * endpoints answer 404.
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

    /** The HLS playlist; segment addresses are relative to it. */
    fun playlist(): String? = File(dir, "index.m3u8").takeIf { ready && it.isFile }?.readText()

    /** An encrypted segment by its file name ("seg0.ts" …), or null. */
    fun segment(name: String): ByteArray? =
        File(dir, "enc-$name").takeIf { ready && Regex("seg\\d+\\.ts").matches(name) && it.isFile }?.readBytes()

    private fun run(vararg args: String): Boolean = runCatching {
        ProcessBuilder(*args).directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "ffmpeg.log")).start().waitFor() == 0
    }.getOrDefault(false)

    private fun make(): Boolean {
        dir.mkdirs()
        val made = run(
            "ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x180:rate=25",
            "-f", "lavfi", "-i", "sine=frequency=440", "-t", "20", "-c:v", "libx264", "-g", "50", "-pix_fmt", "yuv420p",
            "-c:a", "aac", "-shortest", "-movflags", "+faststart", mp4.name,
        ) && run(
            "ffmpeg", "-y", "-loglevel", "error", "-i", mp4.name, "-vf", "scale=160:90", "-c:v", "libx264", "-pix_fmt", "yuv420p",
            "-c:a", "copy", "-movflags", "+faststart", small.name,
        ) && run(
            "ffmpeg", "-y", "-loglevel", "error", "-i", mp4.name, "-c", "copy", "-f", "hls", "-hls_time", "2",
            "-hls_playlist_type", "vod", "-hls_segment_filename", "seg%d.ts", "plain.m3u8",
        )
        if (!made) return false
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val lines = File(dir, "plain.m3u8").readLines()
        lines.filter { it.endsWith(".ts") }.forEach { File(dir, "enc-$it").writeBytes(cipher.doFinal(File(dir, it).readBytes())) }
        val keyTag = "#EXT-X-KEY:METHOD=AES-128,URI=\"key\",IV=0x" + iv.joinToString("") { "%02x".format(it) }
        val out = lines.toMutableList()
        out.add(out.indexOfFirst { it.startsWith("#EXTINF") }.coerceAtLeast(0), keyTag)
        File(dir, "index.m3u8").writeText(out.joinToString("\n", postfix = "\n"))
        return true
    }
}
