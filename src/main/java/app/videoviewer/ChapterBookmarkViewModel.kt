package app.videoviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import network.EnrollResult

/** The two tabs under the lesson video: its chapter, or the user's bookmarks in it. */
enum class ChapterBookmarkTab(val label: String) { CHAPTER("Chapter"), BOOKMARKS("Bookmarks") }

/** A bookmark as the server keeps it: a moment of the video, in seconds, with an optional note. */
@Serializable
data class BookmarkDetail(val id: String = "", val seconds: Long? = null, val text: String? = null)

@Serializable
data class BookmarkList(val bookmarks: List<BookmarkDetail> = emptyList())

/** One row of the bookmark list. */
data class BookmarkItemState(val detail: BookmarkDetail)

data class BookmarkSheetState(
    val tab: ChapterBookmarkTab = ChapterBookmarkTab.CHAPTER,
    val bookmarks: List<BookmarkItemState> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    /** The bookmark whose note is being written, while the note dialog is open. */
    val editing: BookmarkItemState? = null,
    val dialogError: String? = null,
)

/** The lesson viewer's chapter/bookmark tabs: lists, adds and deletes bookmarks and writes their notes. */
class ChapterBookmarkViewModel(private val api: VideoViewerApi) : ViewModel() {

    private val _state = MutableStateFlow(BookmarkSheetState())
    val state: StateFlow<BookmarkSheetState> = _state.asStateFlow()

    private var videoId: String? = null

    fun loadBookmarks(id: String) {
        videoId = id
        loadBookmarks()
    }

    /** Loads the current video's bookmarks again (also the retry). */
    fun loadBookmarks() {
        val id = videoId ?: return
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val r = api.bookmarks(id)) {
                is EnrollResult.Success -> _state.update { s ->
                    s.copy(isLoading = false, bookmarks = r.data?.bookmarks.orEmpty().map(::BookmarkItemState))
                }
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, error = r.message) }
            }
        }
    }

    /** Bookmarks the moment [positionMs] of the current video. */
    fun addBookmark(positionMs: Long) {
        val id = videoId ?: return
        viewModelScope.launch {
            when (val r = api.addBookmark(id, positionMs / 1000)) {
                is EnrollResult.Success -> _state.update { s ->
                    s.copy(bookmarks = (s.bookmarks + listOfNotNull(r.data).map(::BookmarkItemState)).sortedBy { it.detail.seconds ?: 0L })
                }
                is EnrollResult.Error -> _state.update { it.copy(error = r.message) }
            }
        }
    }

    fun deleteBookmark(id: String) {
        viewModelScope.launch {
            when (val r = api.deleteBookmark(id)) {
                is EnrollResult.Success -> _state.update { s -> s.copy(bookmarks = s.bookmarks.filter { it.detail.id != id }) }
                is EnrollResult.Error -> _state.update { it.copy(error = r.message) }
            }
        }
    }

    fun onTabSelected(tab: ChapterBookmarkTab) {
        _state.update { it.copy(tab = tab) }
        if (tab == ChapterBookmarkTab.BOOKMARKS) loadBookmarks()
    }

    fun openEditDialog(item: BookmarkItemState) = _state.update { it.copy(editing = item, dialogError = null) }

    fun closeEditDialog() = _state.update { it.copy(editing = null, dialogError = null) }

    fun clearDialogError() = _state.update { it.copy(dialogError = null) }

    /** Saves [text] as the note of the bookmark being edited; the dialog closes once it is stored. */
    fun saveNote(text: String): Job? {
        val item = _state.value.editing ?: return null
        return viewModelScope.launch {
            when (val r = api.saveNote(item.detail.id, text)) {
                is EnrollResult.Success -> _state.update { s ->
                    s.copy(editing = null, bookmarks = s.bookmarks.map { val saved = r.data; if (saved != null && it.detail.id == saved.id) BookmarkItemState(saved) else it })
                }
                is EnrollResult.Error -> _state.update { it.copy(dialogError = r.message) }
            }
        }
    }
}

/**
 * Brings a viewer's bookmark tab and note sheet ([noteSheet]) in line with [viewModel] after a
 * bookmark was added, given a note or deleted: the Bookmarks tab shows, and the note sheet stays
 * only while a note is still being written (its save was refused).
 */
fun syncBookmarkState(
    viewModel: ChapterBookmarkViewModel,
    tab: androidx.compose.runtime.MutableState<ChapterBookmarkTab>,
    noteSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    tab.value = ChapterBookmarkTab.BOOKMARKS
    noteSheet.value = viewModel.state.value.editing != null
}

/** Closes a viewer's note sheet ([noteSheet]) and the note being written; the tab stays. */
fun closeSheet(
    viewModel: ChapterBookmarkViewModel,
    tab: androidx.compose.runtime.MutableState<ChapterBookmarkTab>,
    noteSheet: androidx.compose.runtime.MutableState<Boolean>,
) {
    noteSheet.value = false
    viewModel.closeEditDialog()
}
