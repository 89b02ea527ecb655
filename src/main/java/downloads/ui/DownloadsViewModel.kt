package downloads.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.videoviewer.VideoDownloads
import events.ActionType
import events.AppEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class DownloadsUiState(
    val items: List<DownloadListItem> = emptyList(),
    val isLoading: Boolean = true,
    /** The saved file the delete prompt asks about. */
    val pendingDelete: DownloadListItem.CompletedItem? = null,
)

/**
 * The files kept on this computer for offline use, read from the app's download folder: the
 * videos (with their index) and the PDFs. Works without a connection.
 */
class DownloadsViewModel(
    private val videos: VideoDownloads,
    private val pdfs: PdfDownloads,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DownloadsUiState())
    val uiState: StateFlow<DownloadsUiState> = _uiState.asStateFlow()

    private val _events = Channel<AppEvent>(Channel.BUFFERED)
    val events: Flow<AppEvent> = _events.receiveAsFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) { readItems() }
            _uiState.update { it.copy(items = items, isLoading = false) }
        }
    }

    private fun readItems(): List<DownloadListItem> {
        // The videos under their course, the newest first (a video saved with no course under "Videos").
        val videoItems = videos.list().sortedByDescending { File(it.file).lastModified() }.groupBy({ it.courseName ?: "Videos" }) { video ->
            val file = File(video.file)
            DownloadListItem.CompletedItem(
                DownloadListItem.Kind.VIDEO, video.title, video.file, video.url,
                file.length(), file.lastModified(),
            )
        }
        val titles = pdfs.entries().associateBy { File(it.file).name }
        val pdfItems = pdfs.files().groupBy({ titles[it.name]?.courseName ?: "PDFs" }) { file ->
            val entry = titles[file.name]
            DownloadListItem.CompletedItem(
                DownloadListItem.Kind.PDF,
                entry?.title?.takeIf { it.isNotBlank() } ?: ("PDF saved " + dateFormat.format(Date(file.lastModified()))),
                file.absolutePath, entry?.url, file.length(), file.lastModified(),
            )
        }
        return buildList {
            // A course's videos and PDFs under one heading (a PDF saved with no course under "PDFs").
            (videoItems.keys + pdfItems.keys).forEach { course ->
                val items = videoItems[course].orEmpty() + pdfItems[course].orEmpty()
                add(DownloadListItem.CourseItem(course, items.size))
                addAll(items)
            }
        }
    }

    /** Opens a saved file: a video by its path, a PDF by its address when known, else its path. */
    fun onItemClick(item: DownloadListItem.CompletedItem) {
        val event = when (item.kind) {
            DownloadListItem.Kind.VIDEO ->
                AppEvent.Action(ActionType.CERT_DOWNLOADED, mapOf("title" to item.title, "id" to item.path))
            DownloadListItem.Kind.PDF ->
                AppEvent.Action(ActionType.COURSE_COMPLETE, mapOf("title" to item.title, "id" to (item.url ?: item.path)))
        }
        viewModelScope.launch { _events.send(event) }
    }

    fun requestDelete(item: DownloadListItem.CompletedItem) = _uiState.update { it.copy(pendingDelete = item) }

    fun cancelDelete() = _uiState.update { it.copy(pendingDelete = null) }

    /** Deletes the file the prompt asked about and reads the folder again. */
    fun confirmDelete() {
        val item = _uiState.value.pendingDelete ?: return
        _uiState.update { it.copy(pendingDelete = null) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                when (item.kind) {
                    DownloadListItem.Kind.VIDEO -> videos.delete(item.url ?: item.path)
                    DownloadListItem.Kind.PDF -> pdfs.delete(item.path)
                }
            }
            refresh()
        }
    }

    private companion object {
        val dateFormat = SimpleDateFormat("d MMM yyyy, h:mm a", Locale.ENGLISH)
    }
}
