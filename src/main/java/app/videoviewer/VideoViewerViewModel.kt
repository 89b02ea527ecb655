package app.videoviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.ChapterEvent
import events.ChapterEventKind
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** Whether the lesson's video is kept on this computer. */
enum class DownloadStatus { NONE, DOWNLOADING, DOWNLOADED, FAILED }

data class VideoViewerUiState(
    val lesson: VideoLesson? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val download: DownloadStatus = DownloadStatus.NONE,
    /** How much of the download has arrived, 0–100. */
    val downloadProgress: Float = 0f,
    val showDownloadingSheet: Boolean = false,
    val showDownloadedSheet: Boolean = false,
    /** The download's quality choice is open. */
    val showQualitySheet: Boolean = false,
    /** The quality being downloaded, or kept. */
    val downloadQuality: String? = null,
)

/** The older pieces' name for the lesson viewer's view model. */
typealias ChapterVideosViewModel = VideoViewerViewModel

/** Another build's name for the lesson viewer's view model (the selected video's handler). */
typealias VideoSelectionHandler = VideoViewerViewModel

/**
 * The course video viewer: the lesson at [videoUrl] with its chapter, comments, the saved watch
 * position, and a copy for offline use.
 */
class VideoViewerViewModel(
    private val api: VideoViewerApi,
    private val downloads: VideoDownloads,
    private val videoUrl: String,
    private val title: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(VideoViewerUiState())
    val uiState: StateFlow<VideoViewerUiState> = _uiState.asStateFlow()

    private val _events = Channel<ChapterEvent>(Channel.BUFFERED)
    /** What the viewer is asked to open or bring in line, as ObserveEventsLambda routes it. */
    val eventFlow: Flow<ChapterEvent> = _events.receiveAsFlow()

    private var lastSavedMs = -1L
    private var downloadJob: Job? = null

    init {
        load()
    }

    fun title(): String = _uiState.value.lesson?.title ?: title

    /** The id of the lesson being played, once it is loaded. */
    fun selectedVideoId(): String? = _uiState.value.lesson?.id

    fun load() {
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null,
                download = if (downloads.find(videoUrl) != null) DownloadStatus.DOWNLOADED else it.download,
            )
        }
        viewModelScope.launch {
            when (val result = api.lesson(videoUrl)) {
                is EnrollResult.Success -> {
                    val lesson = result.data
                    _uiState.update { it.copy(lesson = lesson, isLoading = false) }
                }
                is EnrollResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** The chapter's items, each with whether it is the video being played. */
    fun getFlattenedItems(): List<Pair<ChapterEntry, Boolean>> {
        val lesson = _uiState.value.lesson ?: return emptyList()
        return lesson.items.map { it to (it.id == lesson.id) }
    }

    /** The chapter's videos again, after they could not be loaded. */
    fun retryChapterVideos() = load()

    /** Opens the item [itemId] of the chapter [chapterId] (the titles are the row's). */
    fun onChapterItemClick(chapterId: String, itemId: String, chapterTitle: String?, itemTitle: String?) {
        val lesson = _uiState.value.lesson ?: return
        lesson.items.firstOrNull { it.id == itemId }?.let(::onChapterItemClick)
    }

    fun onChapterItemClick(item: ChapterEntry) {
        val lesson = _uiState.value.lesson
        if (lesson != null && item.id == lesson.id) return
        _events.trySend(ChapterEvent.ChapterEventPayload(ChapterEventKind.OPEN_ITEM, mapOf("id" to item.id, "title" to item.title, "type" to item.type)))
    }

    fun onInstructorClick() {
        _uiState.value.lesson?.instructorId?.let {
            _events.trySend(ChapterEvent.ChapterEventPayload(ChapterEventKind.SELECT_ITEM, mapOf("id" to it)))
        }
    }

    /**
     * A bookmark of the lesson was added, given a note or deleted: once [change] (the note's save)
     * is done, the viewer brings its bookmarks tab in line.
     */
    fun onBookmarkChanged(change: Job? = null) {
        viewModelScope.launch {
            change?.join()
            _events.send(ChapterEvent.ChapterEventPayload(ChapterEventKind.BOOKMARK_UPDATE, emptyMap()))
        }
    }

    /** Saves where the user is, at most every ten seconds of playback, and always when [force]. */
    fun saveProgress(positionMs: Long, force: Boolean = false) {
        val lesson = _uiState.value.lesson ?: return
        if (!force && lastSavedMs >= 0 && kotlin.math.abs(positionMs - lastSavedMs) < 10_000L) return
        lastSavedMs = positionMs
        viewModelScope.launch { api.saveProgress(lesson.id, positionMs) }
    }

    fun onActionClicked(action: VideoActionType) = when (action) {
        VideoActionType.DOWNLOAD -> onDownloadClick()
    }

    /**
     * The download button: offers the video's qualities (a lesson with none, such as a YouTube
     * link, has no file to download), or shows how far the download is, or what was kept.
     */
    fun onDownloadClick() = when (_uiState.value.download) {
        DownloadStatus.DOWNLOADING -> _uiState.update { it.copy(showDownloadingSheet = true) }
        DownloadStatus.DOWNLOADED -> _uiState.update { it.copy(showDownloadedSheet = true) }
        else -> _uiState.update { it.copy(showQualitySheet = !it.lesson?.qualities.isNullOrEmpty()) }
    }

    fun dismissQualitySheet() = _uiState.update { it.copy(showQualitySheet = false) }

    /** Keeps the video on this computer in the quality [option], for the offline viewer. */
    fun downloadVideo(option: app.hls.QualityOption) {
        val lesson = _uiState.value.lesson ?: return
        if (_uiState.value.download == DownloadStatus.DOWNLOADING) return
        _uiState.update {
            it.copy(download = DownloadStatus.DOWNLOADING, downloadProgress = 0f, showDownloadingSheet = true, showQualitySheet = false, downloadQuality = option.label)
        }
        val source = option.url
        downloadJob = viewModelScope.launch {
            val bytes = api.fetchBytes(source) { progress -> _uiState.update { it.copy(downloadProgress = progress) } }
            if (bytes == null) {
                _uiState.update { it.copy(download = DownloadStatus.FAILED, showDownloadingSheet = false) }
            } else {
                downloads.save(videoUrl, lesson.title, bytes, source, lesson.courseName)
                _uiState.update { it.copy(download = DownloadStatus.DOWNLOADED, downloadProgress = 100f, showDownloadingSheet = false) }
            }
        }
    }

    /** Stops the running download; nothing is kept. */
    fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
        _uiState.update { it.copy(download = DownloadStatus.NONE, downloadProgress = 0f, showDownloadingSheet = false) }
    }

    /** Hides the progress sheet; the download goes on. */
    fun dismissDownloadingSheet() = _uiState.update { it.copy(showDownloadingSheet = false) }

    fun dismissDownloadedSheet() = _uiState.update { it.copy(showDownloadedSheet = false) }

    fun deleteDownload() {
        downloads.delete(videoUrl)
        _uiState.update { it.copy(download = DownloadStatus.NONE, showDownloadedSheet = false) }
    }
}
