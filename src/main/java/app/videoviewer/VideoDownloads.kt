package app.videoviewer

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import java.security.MessageDigest

/** One video kept on this computer: [file] is its path, [url] the address it came from. */
@Serializable
data class DownloadedVideo(
    val url: String,
    val title: String,
    val file: String,
    val sizeBytes: Long = 0L,
    val courseName: String? = null,
)

/**
 * The videos kept for offline use: files in [dir], named by the SHA-1 of their address, and an
 * index.json with their titles.
 */
class VideoDownloads(
    private val dir: File = File(System.getProperty("user.home"), ".SelvaRio/downloads/video"),
) {
    private val index = File(dir, "index.json")
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(DownloadedVideo.serializer())

    @Synchronized
    fun list(): List<DownloadedVideo> {
        if (!index.isFile) return emptyList()
        val entries = runCatching { json.decodeFromString(serializer, index.readText()) }.getOrDefault(emptyList())
        // Entries whose file was removed outside the app are left out.
        return entries.filter { File(it.file).isFile }
    }

    /** The download of [url], or the entry whose file is [url] (offline routes carry the path). */
    fun find(url: String): DownloadedVideo? = list().firstOrNull { it.url == url || it.file == url }

    /** Keeps [bytes] as the download of [url]; the file's type is that of [source], where they came from. */
    @Synchronized
    fun save(url: String, title: String, bytes: ByteArray, source: String = url, courseName: String? = null): DownloadedVideo {
        dir.mkdirs()
        val file = File(dir, sha1(url) + "." + extensionOf(source))
        file.writeBytes(bytes)
        val entry = DownloadedVideo(url, title, file.absolutePath, bytes.size.toLong(), courseName)
        write(list().filter { it.url != url } + entry)
        return entry
    }

    @Synchronized
    fun delete(url: String): Boolean {
        val entry = find(url) ?: return false
        File(entry.file).delete()
        write(list().filter { it.url != entry.url })
        return true
    }

    private fun write(entries: List<DownloadedVideo>) {
        dir.mkdirs()
        index.writeText(json.encodeToString(serializer, entries))
    }

    private fun extensionOf(url: String): String =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "mp4")
            .takeIf { it.length in 2..4 && it.all(Char::isLetterOrDigit) } ?: "mp4"

    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
