package downloads.ui

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File

/** The address, title and course of one PDF saved by the PDF viewer (file named by the SHA-1 of [url]). */
@Serializable
data class SavedPdf(val url: String, val title: String, val file: String, val courseName: String? = null)

/**
 * The PDFs kept for offline reading: the PDF viewer saves them in [dir] as <sha1 of address>.pdf.
 * Their titles come from index.json there when the viewer recorded them ([record]); a file with
 * no line in it is listed under its saved date.
 */
class PdfDownloads(
    private val dir: File = File(System.getProperty("user.home"), ".SelvaRio/downloads/pdf"),
) {
    private val index = File(dir, "index.json")
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(SavedPdf.serializer())

    @Synchronized
    fun files(): List<File> =
        dir.listFiles { f -> f.isFile && f.name.endsWith(".pdf") }?.sortedByDescending { it.lastModified() }.orEmpty()

    @Synchronized
    fun entries(): List<SavedPdf> =
        if (!index.isFile) emptyList()
        else runCatching { json.decodeFromString(serializer, index.readText()) }.getOrDefault(emptyList())

    /** Notes the title, address and course of a PDF just saved as [file]. */
    @Synchronized
    fun record(url: String, title: String, file: File, courseName: String? = null) {
        dir.mkdirs()
        val entries = entries().filter { it.url != url } + SavedPdf(url, title, file.absolutePath, courseName)
        index.writeText(json.encodeToString(serializer, entries))
    }

    @Synchronized
    fun delete(path: String): Boolean {
        val deleted = File(path).delete()
        val left = entries().filter { it.file != path }
        if (index.isFile) index.writeText(json.encodeToString(serializer, left))
        return deleted
    }
}
