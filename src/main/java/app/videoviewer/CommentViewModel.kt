/*
 * Keeps one video's comment thread in a single CommentsState flow that every action replaces with
 * a copy. loadComments must run first: it stores the video id needed by paging, replies and
 * posting, which return without doing anything when it is missing, and it resets the state while
 * keeping the sort. Top-level pages load behind one cancellable job, so a newer page or sort
 * supersedes an older request. Replies load per parent into the replies and replyPages maps.
 * Posting, liking and reporting patch the loaded lists from the server's answer instead of
 * reloading.
 */
package app.videoviewer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** A video's comment list as the viewers show it. */
data class CommentsState(
    val comments: List<CommentModel> = emptyList(),
    val sort: CommentSort = CommentSort.NEWEST,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val isPosting: Boolean = false,
    /** Replies shown under a comment, by the comment's id. */
    val replies: Map<String, List<CommentModel>> = emptyMap(),
    /** The last page of replies loaded under a comment, by the comment's id. */
    val replyPages: Map<String, CommentPage> = emptyMap(),
    val error: String? = null,
)

/** The older pieces' name for the comment view model. */
typealias CommentController = CommentViewModel

/** Loads, pages, posts, likes and reports the comments of one video. */
class CommentViewModel(private val api: VideoViewerApi) : ViewModel() {

    /**
     * Every launch runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
     */
    private val scope get() = viewModelScope

    private val _state = MutableStateFlow(CommentsState())
    val state: StateFlow<CommentsState> = _state.asStateFlow()

    private var videoId: String? = null
    /**
     * Tracks only top-level page loads; reply, post, like and report launches are not tracked.
     */
    private var loadJob: Job? = null

    /** Starts over with the first page of [id]'s comments. */
    fun loadComments(id: String) {
        videoId = id
        // Comments, paging, open replies and errors are cleared; only the sort survives.
        _state.value = CommentsState(sort = _state.value.sort)
        loadPage(1)
    }

    fun loadMore() {
        val current = _state.value
        // Does nothing past the last page or while a page is loading; after page 2 with hasMore,
        // page 3 loads.
        if (current.hasMore && !current.isLoading) loadPage(current.page + 1)
    }

    fun setSort(sort: CommentSort) {
        // Choosing the current sort is a no-op; a new one reloads from page 1 under that sort.
        if (sort == _state.value.sort) return
        _state.update { it.copy(sort = sort) }
        videoId?.let(::loadComments)
    }

    private fun loadPage(page: Int) {
        val id = videoId ?: return
        // Cancelling the earlier job keeps a late answer for an old page or sort from merging into
        // the restarted list.
        loadJob?.cancel()
        _state.update { it.copy(isLoading = true, error = null) }
        loadJob = scope.launch {
            when (val result = api.comments(id, _state.value.sort, page)) {
                is EnrollResult.Success -> {
                    // A success without data counts as an empty CommentPage().
                    val data = result.data ?: CommentPage()
                    // Page 1 replaces the list and later pages append; page and hasMore come from
                    // the answer, not from the requested number.
                    _state.update {
                        it.copy(
                            comments = if (page == 1) data.comments else it.comments + data.comments,
                            page = data.page,
                            hasMore = data.hasMore,
                            isLoading = false,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    /** Shows or hides the replies under [commentId]. */
    fun toggleReplies(commentId: String) {
        // An entry in replies means the thread is open. Closing drops its replies and page record,
        // so reopening fetches page 1 again.
        if (_state.value.replies.containsKey(commentId)) {
            _state.update { it.copy(replies = it.replies - commentId, replyPages = it.replyPages - commentId) }
            return
        }
        loadReplies(commentId, 1)
    }

    /** The next page of the replies under [commentId]. */
    fun loadMoreReplies(commentId: String) {
        // Without a page record the first page loads; otherwise the next page loads only if
        // hasMore, so after page 2 with more it fetches page 3.
        val page = _state.value.replyPages[commentId] ?: return loadReplies(commentId, 1)
        if (page.hasMore) loadReplies(commentId, page.page + 1)
    }

    private fun loadReplies(commentId: String, page: Int) {
        val id = videoId ?: return
        scope.launch {
            // Replies are always fetched newest first, whatever the list's sort.
            val result = api.comments(id, CommentSort.NEWEST, page, parentId = commentId)
            // An error or missing data leaves the state unchanged and sets no error.
            val data = (result as? EnrollResult.Success)?.data ?: return@launch
            _state.update {
                val shown = if (page == 1) data.comments else it.replies[commentId].orEmpty() + data.comments
                it.copy(replies = it.replies + (commentId to shown), replyPages = it.replyPages + (commentId to data))
            }
        }
    }

    /** Posts [text] as a comment, or as a reply to [parentId]. */
    fun postComment(text: String, parentId: String? = null) {
        val id = videoId ?: return
        // The text is trimmed before sending, so "  hi " posts "hi". Blank text, or a post while
        // another is pending, is ignored.
        val body = text.trim()
        if (body.isEmpty() || _state.value.isPosting) return
        _state.update { it.copy(isPosting = true, error = null) }
        scope.launch {
            when (val result = api.postComment(id, body, parentId)) {
                is EnrollResult.Success -> {
                    val posted = result.data
                    // A new top-level comment goes to the front. A reply raises its parent's
                    // replyCount, becomes the parent's shown reply, and is appended to the thread
                    // only if that thread is open.
                    _state.update { s ->
                        if (posted == null) s.copy(isPosting = false)
                        else if (parentId == null) s.copy(isPosting = false, comments = listOf(posted) + s.comments)
                        else s.copy(
                            isPosting = false,
                            comments = s.comments.map { if (it.id == parentId) it.copy(replyCount = it.replyCount + 1, reply = posted) else it },
                            replies = s.replies[parentId]?.let { open -> s.replies + (parentId to (open + posted)) } ?: s.replies,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(isPosting = false, error = result.message) }
            }
        }
    }

    /** Likes [comment], or takes the like back when it is liked already. */
    fun likeComment(comment: CommentModel) = setLike(comment.id, !comment.liked)

    /** Likes the comment [commentId] (a reply under [parentId] when [isReply]). */
    fun likeComment(commentId: String, isReply: Boolean, parentId: String?) = setLike(commentId, true)

    /** Takes back the like of the comment [commentId]. */
    fun dislikeComment(commentId: String, isReply: Boolean, parentId: String?) = setLike(commentId, false)

    /** Reports the comment [commentId]; it is no longer shown to this user. */
    fun reportComment(commentId: String) {
        // On success the comment leaves the top list, stops being any comment's shown reply, and
        // is removed from every open thread.
        scope.launch {
            when (val result = api.reportComment(commentId)) {
                is EnrollResult.Success -> _state.update { s ->
                    s.copy(
                        comments = s.comments.filter { it.id != commentId }.map { if (it.reply?.id == commentId) it.copy(reply = null) else it },
                        replies = s.replies.mapValues { (_, list) -> list.filter { it.id != commentId } },
                    )
                }
                is EnrollResult.Error -> _state.update { it.copy(error = result.message) }
            }
        }
    }

    /**
     * The server returns the updated comment, which replaces every copy with that id: top-level,
     * as a shown reply, or inside open threads. A failure changes nothing.
     */
    private fun setLike(commentId: String, like: Boolean) {
        scope.launch {
            val result = api.likeComment(commentId, like)
            val updated = (result as? EnrollResult.Success)?.data ?: return@launch
            _state.update { s ->
                s.copy(
                    comments = s.comments.map { if (it.id == updated.id) updated else if (it.reply?.id == updated.id) it.copy(reply = updated) else it },
                    replies = s.replies.mapValues { (_, list) -> list.map { if (it.id == updated.id) updated else it } },
                )
            }
        }
    }

    fun clearError() = _state.update { it.copy(error = null) }
}
