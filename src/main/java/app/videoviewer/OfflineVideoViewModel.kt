package app.videoviewer

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.ui.coursedetails.ChapterProgressItem
import com.selvario.models.ChapterContent
import java.io.File

data class OfflineVideoUiState(
    val title: String = "",
    /** The file being played, or null when it is not on this computer (any more). */
    val file: String? = null,
    /** The other downloaded videos. */
    val others: List<DownloadedVideo> = emptyList(),
    /** Every downloaded video, the one playing among them. */
    val all: List<DownloadedVideo> = emptyList(),
    val showDownloadedSheet: Boolean = false,
)

/**
 * The offline viewer: plays the downloaded video at [path] (its file, or the address it was
 * downloaded from) and lists the other downloads.
 */
class OfflineVideoViewModel(
    private val downloads: VideoDownloads,
    private val path: String,
    private val title: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OfflineVideoUiState(title = title))
    val uiState: StateFlow<OfflineVideoUiState> = _uiState.asStateFlow()

    private val _events = Channel<VideoViewerEvent>(Channel.BUFFERED)
    val events: Flow<VideoViewerEvent> = _events.receiveAsFlow()

    init {
        refresh()
    }

    fun refresh() {
        val all = downloads.list()
        val current = downloads.find(path)
        val file = current?.file ?: path.takeIf { File(it).isFile }
        _uiState.update {
            it.copy(
                title = current?.title ?: title,
                file = file,
                others = all.filter { entry -> entry.file != file },
                all = all,
            )
        }
    }

    /** The downloads as the chapter rows list them (the file as the item's id), each with whether it plays. */
    fun getFlattenedItems(): List<Pair<ChapterProgressItem, Boolean>> = _uiState.value.all.map {
        ChapterProgressItem(ChapterContent(id = it.file, title = it.title, type = "video", isFree = true, url = it.url), "Downloads") to
            (it.file == _uiState.value.file)
    }

    fun deleteDownload(video: DownloadedVideo) {
        downloads.delete(video.url)
        refresh()
    }

    /** Deletes the video being played. */
    fun deleteDownload() {
        _uiState.value.file?.let { downloads.delete(it) }
        _uiState.update { it.copy(showDownloadedSheet = false) }
        refresh()
    }

    /** The list of downloads again, read from the disk. */
    fun retryChapterVideos() = refresh()

    /** Opens the download whose file is [itemId] ([itemTitle] its title) in a new viewer. */
    fun onChapterItemClick(chapterId: String, itemId: String, chapterTitle: String?, itemTitle: String?) {
        val video = _uiState.value.others.firstOrNull { it.file == itemId } ?: return
        _events.trySend(VideoViewerEvent.OpenVideo(video.file, itemTitle ?: video.title))
    }

    fun onActionClicked(action: VideoActionType) = when (action) {
        VideoActionType.DOWNLOAD -> _uiState.update { it.copy(showDownloadedSheet = it.file != null) }
    }

    fun dismissDownloadedSheet() = _uiState.update { it.copy(showDownloadedSheet = false) }
}
