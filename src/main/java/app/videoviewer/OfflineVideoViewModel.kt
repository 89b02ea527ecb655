package app.videoviewer

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.io.File

data class OfflineVideoUiState(
    val title: String = "",
    /** The file being played, or null when it is not on this computer (any more). */
    val file: String? = null,
    /** The other downloaded videos. */
    val others: List<DownloadedVideo> = emptyList(),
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
            )
        }
    }

    fun deleteDownload(video: DownloadedVideo) {
        downloads.delete(video.url)
        refresh()
    }
}
