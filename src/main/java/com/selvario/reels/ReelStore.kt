package com.selvario.reels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

/** Which reels a store lists: the feed (narrowed by [contentFeed]/[myActivityFeed]) or the saved ones. */
data class ReelFeed(
    val reelId: String? = null,
    val contentFeed: String? = null,
    val myActivityFeed: String? = null,
    val saved: Boolean = false,
)

data class ReelsUiState(
    val reels: List<Reel> = emptyList(),
    val nextCursor: String? = null,
    val isLoading: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
    /** The reel whose comments are open, with them. */
    val commentsFor: String? = null,
    val comments: List<ReelComment> = emptyList(),
    val commentsLoading: Boolean = false,
    /** The comment being replied to, when the user chose Reply. */
    val replyTo: ReelComment? = null,
    val message: String? = null,
) {
    val hasMore: Boolean get() = nextCursor != null
}

/**
 * The reels feed and its comments: pages the feed, likes and saves reels, reports watch time, and
 * lists, posts, likes, and deletes the open reel's comments.
 */
class ReelStore(
    private val api: ReelsApi,
    private val feed: ReelFeed,
) : ViewModel() {

    private val _state = MutableStateFlow(ReelsUiState())
    val state: StateFlow<ReelsUiState> = _state.asStateFlow()

    private var pageJob: Job? = null

    private val _stopped = MutableStateFlow(false)

    /** True once the home screen has stopped the reels as it went; the feed then holds its reel paused. */
    val stopped: StateFlow<Boolean> = _stopped.asStateFlow()

    /** Stops the playing reel's video (the home screen calls it as it goes). */
    fun stopVideo() {
        _stopped.value = true
    }

    /** Stops the playing reel's sound, which comes from the same player as its picture. */
    fun stopAudio() {
        _stopped.value = true
    }

    init {
        refresh()
    }

    /** Starts the list over. */
    fun refresh() {
        _state.update { it.copy(reels = emptyList(), nextCursor = null, loaded = false) }
        loadPage(null)
    }

    /** The next page, when there is one; the screen asks as the user nears the end. */
    fun loadMore() {
        val current = _state.value
        if (current.loaded && current.hasMore && !current.isLoading) loadPage(current.nextCursor)
    }

    private fun loadPage(cursor: String?) {
        pageJob?.cancel()
        _state.update { it.copy(isLoading = true, error = null) }
        pageJob = viewModelScope.launch {
            val result = if (feed.saved) api.saved() else api.feed(feed.contentFeed, feed.myActivityFeed, feed.reelId, cursor)
            when (result) {
                is EnrollResult.Success -> {
                    val page = result.data ?: ReelPage()
                    _state.update { s ->
                        val known = s.reels.mapTo(hashSetOf()) { it.id }
                        s.copy(
                            reels = s.reels + page.reels.filter { known.add(it.id) },
                            nextCursor = if (feed.saved) null else page.nextCursor,
                            isLoading = false,
                            loaded = true,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(isLoading = false, loaded = true, error = result.message) }
            }
        }
    }

    fun toggleLike(reel: Reel) = updateReel { api.like(reel.id, !reel.liked) }

    fun toggleSave(reel: Reel) = updateReel { api.save(reel.id, !reel.saved) }

    /** Reports watch time of [reelId]; nothing is sent for less than a second. */
    fun reportWatched(reelId: String, elapsedMs: Long, completed: Boolean) {
        if (elapsedMs < 1000L && !completed) return
        updateReel { api.watched(reelId, elapsedMs, completed) }
    }

    private fun updateReel(call: suspend () -> EnrollResult<Reel>) {
        viewModelScope.launch {
            when (val result = call()) {
                is EnrollResult.Success -> {
                    val updated = result.data ?: return@launch
                    _state.update { s ->
                        // A reel taken out of the saved list leaves that list.
                        val reels = if (feed.saved && !updated.saved) s.reels.filter { it.id != updated.id }
                        else s.reels.map { if (it.id == updated.id) updated else it }
                        s.copy(reels = reels)
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    // Comments of one reel

    fun openComments(reelId: String) {
        // The comments sheet loads them (app.reels.ui.CommentReloadJob).
        _state.update { it.copy(commentsFor = reelId, comments = emptyList(), replyTo = null) }
    }

    fun closeComments() = _state.update { it.copy(commentsFor = null, comments = emptyList(), replyTo = null) }

    /** Loads the open reel's comments again. */
    suspend fun reload() {
        val reelId = _state.value.commentsFor ?: return
        _state.update { it.copy(commentsLoading = true) }
        when (val result = api.comments(reelId)) {
            is EnrollResult.Success -> _state.update {
                if (it.commentsFor != reelId) it
                else it.copy(comments = result.data?.comments.orEmpty(), commentsLoading = false)
            }
            is EnrollResult.Error -> _state.update { it.copy(commentsLoading = false, message = result.message) }
        }
    }

    fun like(commentId: String) {
        val comment = _state.value.comments.firstOrNull { it.id == commentId } ?: return
        viewModelScope.launch {
            when (val result = api.likeComment(commentId, !comment.liked)) {
                is EnrollResult.Success -> {
                    val updated = result.data ?: return@launch
                    _state.update { s -> s.copy(comments = s.comments.map { if (it.id == updated.id) updated else it }) }
                }
                is EnrollResult.Error -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    /** Makes the next comment a reply to [commentId]. */
    fun reply(commentId: String) {
        _state.update { s -> s.copy(replyTo = s.comments.firstOrNull { it.id == commentId }) }
    }

    fun cancelReply() = _state.update { it.copy(replyTo = null) }

    fun remove(comment: ReelComment) {
        viewModelScope.launch {
            when (val result = api.deleteComment(comment.id)) {
                is EnrollResult.Success -> {
                    _state.update { s ->
                        val removed = s.comments.count { it.id == comment.id || it.parentId == comment.id }
                        s.copy(
                            comments = s.comments.filter { it.id != comment.id && it.parentId != comment.id },
                            reels = s.reels.map { if (it.id == s.commentsFor) it.copy(commentCount = (it.commentCount - removed).coerceAtLeast(0)) else it },
                        )
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun postComment(text: String) {
        val reelId = _state.value.commentsFor ?: return
        val body = text.trim()
        if (body.isEmpty()) return
        val parent = _state.value.replyTo
        viewModelScope.launch {
            when (val result = api.postComment(reelId, body, parent?.id)) {
                is EnrollResult.Success -> {
                    val posted = result.data ?: return@launch
                    _state.update { s ->
                        val reels = s.reels.map { if (it.id == reelId) it.copy(commentCount = it.commentCount + 1) else it }
                        if (s.commentsFor != reelId) return@update s.copy(reels = reels)
                        // A reply goes after its parent's other replies, as the list is loaded.
                        val at = s.comments.indexOfLast { posted.parentId != null && (it.id == posted.parentId || it.parentId == posted.parentId) } + 1
                        s.copy(
                            comments = if (at == 0) s.comments + posted else s.comments.take(at) + posted + s.comments.drop(at),
                            replyTo = null,
                            reels = reels,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update { it.copy(message = result.message) }
            }
        }
    }

    fun messageShown() = _state.update { it.copy(message = null) }
}
