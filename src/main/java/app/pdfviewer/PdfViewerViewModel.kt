/*
 * Shows a PDF, either from a copy saved on disk or from the network, and can save it for offline
 * reading. load checks the offline file first. That file's name is derived from the SHA-1 of url,
 * so the same address always maps to the same file. Only when no such file exists does load fetch
 * the PDF, reporting progress into the state. Both paths build the drawer's chapters from the
 * PDF's outline with PDFBox. downloadPdf reuses the bytes already shown or fetches them again,
 * writes them to a .part file, renames it into place and records the download.
 */
package app.pdfviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.models.PdfChapter
import com.selvario.models.PdfChapterWrapper
import com.selvario.models.PdfTopic
import downloads.ui.PdfDownloads
import io.ktor.client.HttpClient
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import java.io.File
import java.security.MessageDigest

/** The PDF's bytes once they are here. */
class PdfFile(val bytes: ByteArray)

/** What the PDF viewer shows. */
data class PdfViewerUiState(
    val pdfFile: PdfFile? = null,
    val chapterWrapper: PdfChapterWrapper? = null,
    val showDownload: Boolean = true,
    val isDownloading: Boolean = false,
    val isDownloaded: Boolean = false,
    /** Share of the file received so far, 0..1. */
    val downloadProgress: Float = 0f,
    val message: String? = null,
)

/**
 * The PDF viewer's view model: fetches the PDF at [url] (a path on the institute's server, or a
 * full address) with its progress, or reads the copy saved for offline use; [downloadPdf] saves
 * it under [offlineDir].
 */
class PdfViewerViewModel(
    private val apiClient: HttpClient,
    private val fileClient: HttpClient,
    private val url: String,
    private val title: String?,
    private val offlineDir: File = File(System.getProperty("user.home"), ".SelvaRio/downloads/pdf"),
    private val courseName: String? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PdfViewerUiState())
    val uiState: StateFlow<PdfViewerUiState> = _uiState.asStateFlow()

    /**
     * For example, any url gives 40 hex characters plus ".pdf", so load and downloadPdf always
     * look at the same path.
     */
    private val offlineFile = File(offlineDir, sha1(url) + ".pdf")

    init {
        load()
    }

    fun title(): String? = title

    fun toolbarTitle(): String? = title?.takeIf { it.isNotBlank() }

    fun load() {
        viewModelScope.launch {
            // takeIf skips a missing path or a directory; the read runs on the IO dispatcher.
            val saved = withContext(Dispatchers.IO) { offlineFile.takeIf { it.isFile }?.readBytes() }
            if (saved != null) {
                _uiState.update { it.copy(pdfFile = PdfFile(saved), chapterWrapper = chaptersOf(saved), isDownloaded = true, downloadProgress = 1f) }
                // A saved copy is shown as downloaded, and the network is not touched.
                return@launch
            }
            val bytes = fetch()
            if (bytes == null) {
                // On failure pdfFile stays null and only the message is set.
                _uiState.update { it.copy(message = "The PDF could not be loaded.") }
            } else {
                _uiState.update { it.copy(pdfFile = PdfFile(bytes), chapterWrapper = chaptersOf(bytes), downloadProgress = 1f) }
            }
        }
    }

    /** Keeps the PDF on this computer so it opens without a connection. */
    fun downloadPdf() {
        val state = _uiState.value
        // Taps while a download runs, or after the file is saved, do nothing; the snapshot taken
        // above also supplies the bytes used below.
        if (state.isDownloading || state.isDownloaded) return
        _uiState.update { it.copy(isDownloading = true) }
        viewModelScope.launch {
            // When load has not finished yet, the PDF is fetched a second time.
            val bytes = state.pdfFile?.bytes ?: fetch()
            // The && skips all disk work when there are no bytes, and runCatching turns any IO
            // exception into false.
            val saved = bytes != null && withContext(Dispatchers.IO) {
                runCatching {
                    offlineDir.mkdirs()
                    // Writing under a separate .part name means load never finds a half-written
                    // file under the real name.
                    val part = File(offlineDir, offlineFile.name + ".part")
                    part.writeBytes(bytes)
                    (part.renameTo(offlineFile) || offlineFile.isFile)
                        .also { if (it) PdfDownloads(offlineDir).record(url, title.orEmpty(), offlineFile, courseName) }
                }.getOrDefault(false)
            }
            // A message is set on both outcomes, and isDownloaded follows the result.
            _uiState.update {
                it.copy(
                    isDownloading = false,
                    isDownloaded = saved,
                    message = if (saved) "Saved for offline reading." else "The PDF could not be saved.",
                )
            }
        }
    }

    private suspend fun fetch(): ByteArray? {
        val absolute = url.startsWith("http://") || url.startsWith("https://")
        val client = if (absolute) fileClient else apiClient
        return try {
            val response = client.get(if (absolute) url else url.trimStart('/')) {
                onDownload { received, total ->
                    if (total != null && total > 0) {
                        // Progress is set only when the length is known, e.g. 512 of 2048 bytes
                        // gives 0.25; when the length is unknown the value stays unchanged until
                        // load sets 1.
                        _uiState.update { it.copy(downloadProgress = (received.toFloat() / total).coerceIn(0f, 1f)) }
                    }
                }
            }
            // A non-success status gives null, the same as a thrown error.
            if (response.status.isSuccess()) response.readRawBytes() else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /** The drawer's chapters and topics: the PDF's own outline, two levels deep (null when it has none). */
    private suspend fun chaptersOf(bytes: ByteArray): PdfChapterWrapper? = withContext(Dispatchers.IO) {
        // A PDF that PDFBox cannot parse yields null chapters instead of failing the load.
        runCatching {
            // Pages are 1-based: a page not found gives indexOf −1, which becomes 0 and is dropped
            // to null. Only chapters and their direct children are kept; deeper outline levels are
            // ignored.
            PDDocument.load(bytes).use { doc ->
                val outline = doc.documentCatalog.documentOutline ?: return@use null
                fun pageOf(item: PDOutlineItem): Int? =
                    item.findDestinationPage(doc)?.let { doc.pages.indexOf(it) + 1 }?.takeIf { it > 0 }
                PdfChapterWrapper(outline.children().mapIndexed { index, chapter ->
                    PdfChapter(
                        id = "chapter-$index",
                        title = chapter.title,
                        page = pageOf(chapter),
                        topics = chapter.children().map { PdfTopic(it.title, pageOf(it)) },
                    )
                })
            }
        }.getOrNull()
    }

    /**
     * Hashes the text's UTF-8 bytes and writes each byte as two lowercase hex digits.
     */
    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
