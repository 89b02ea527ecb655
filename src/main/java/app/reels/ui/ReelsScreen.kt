package app.reels.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.reels.PlaybackState
import app.reels.PlayerEvent
import app.reels.ReelMedia
import app.reels.ReelVideoSurface
import app.videoviewer.absoluteMediaUrl
import com.selvario.reels.AppLink
import com.selvario.reels.Reel
import com.selvario.reels.ReelComment
import com.selvario.reels.ReelStore
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * The reels feed: one short video a page, swiped (or Up/Down keys) vertically; Space pauses. The
 * reel on screen plays; leaving it reports how long it was watched. [interactiveEnabled] shows
 * like, save and comments; [onOpenDestinationV] opens the saved reels.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReelsScreen(
    contentFeed: String?,
    myActivityFeed: String?,
    interactiveEnabled: Boolean,
    onBack: () -> Unit,
    onOpenDestinationV: () -> Unit,
    onOpenAppLink: (AppLink) -> Unit,
    onOpenCourseDetail: (String, Boolean) -> Unit,
    store: ReelStore = koinViewModel(),
) {
    val state by store.state.collectAsStateWithLifecycle()
    val pager = rememberPagerState { state.reels.size }
    val scope = rememberCoroutineScope()
    var paused by remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }

    // Watch time of the reel on screen, reported when the page changes.
    val watchedMs = remember { mutableLongStateOf(0L) }
    val completed = remember { mutableStateOf(false) }
    LaunchedEffect(store) {
        var previous: String? = null
        snapshotFlow { state.reels.getOrNull(pager.currentPage)?.id }.collect { id ->
            previous?.takeIf { it != id }?.let { store.reportWatched(it, watchedMs.longValue, completed.value) }
            if (previous != id) {
                watchedMs.longValue = 0L
                completed.value = false
                paused = false
            }
            previous = id
            // Near the end of what is loaded, ask for more.
            if (pager.currentPage >= state.reels.size - 2) store.loadMore()
        }
    }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .focusRequester(focus)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.key) {
                    Key.DirectionDown, Key.PageDown -> {
                        scope.launch { pager.animateScrollToPage((pager.currentPage + 1).coerceAtMost(state.reels.lastIndex.coerceAtLeast(0))) }
                        true
                    }
                    Key.DirectionUp, Key.PageUp -> {
                        scope.launch { pager.animateScrollToPage((pager.currentPage - 1).coerceAtLeast(0)) }
                        true
                    }
                    Key.Spacebar -> { paused = !paused; true }
                    Key.Escape -> { onBack(); true }
                    else -> false
                }
            },
    ) {
        when {
            state.reels.isEmpty() && (state.isLoading || !state.loaded) -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
            state.reels.isEmpty() -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.error ?: "No reels here yet.", color = Color.White)
                Button(onClick = store::refresh, modifier = Modifier.padding(top = 12.dp)) { Text("Retry") }
            }
            else -> VerticalPager(state = pager, modifier = Modifier.fillMaxSize(), beyondViewportPageCount = 0) { page ->
                val reel = state.reels[page]
                ReelPageContent(
                    reel = reel,
                    active = page == pager.currentPage,
                    paused = paused,
                    interactive = interactiveEnabled,
                    onTogglePause = { paused = !paused },
                    onProgress = { position -> watchedMs.longValue = maxOf(watchedMs.longValue, position) },
                    onEnded = { completed.value = true },
                    onLike = { store.toggleLike(reel) },
                    onSave = { store.toggleSave(reel) },
                    onComments = { store.openComments(reel.id) },
                    onOpenCourse = { reel.courseId?.let { onOpenCourseDetail(it, reel.isPackage) } },
                    onOpenLink = { reel.link?.let(onOpenAppLink) },
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
            Text("Reels", color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            if (interactiveEnabled) {
                IconButton(onClick = onOpenDestinationV) { Icon(Icons.Filled.Bookmark, contentDescription = "Saved reels", tint = Color.White) }
            }
        }
    }

    if (state.commentsFor != null) {
        ReelCommentsDialog(state.comments, state.commentsLoading, state.replyTo, store)
    }
    state.message?.let { message ->
        AlertDialog(
            onDismissRequest = store::messageShown,
            confirmButton = { TextButton(onClick = store::messageShown) { Text("OK") } },
            text = { Text(message) },
        )
    }
}

@Composable
private fun ReelPageContent(
    reel: Reel,
    active: Boolean,
    paused: Boolean,
    interactive: Boolean,
    onTogglePause: () -> Unit,
    onProgress: (Long) -> Unit,
    onEnded: () -> Unit,
    onLike: () -> Unit,
    onSave: () -> Unit,
    onComments: () -> Unit,
    onOpenCourse: () -> Unit,
    onOpenLink: () -> Unit,
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            Modifier.fillMaxHeight().aspectRatio(reel.width.toFloat() / reel.height.coerceAtLeast(1))
                .clickable(onClick = onTogglePause),
            contentAlignment = Alignment.Center,
        ) {
            // Only the reel on screen has a player.
            if (active) {
                val media = remember(reel.videoUrl) {
                    ReelMedia(absoluteMediaUrl(reel.videoUrl), reel.posterUrl?.let(::absoluteMediaUrl), null, reel.width, reel.height, reel.durationMs)
                }
                ReelVideoSurface(
                    media = media,
                    mode = if (paused) PlaybackState.PAUSED else PlaybackState.PLAYING,
                    speed = 1f,
                    muted = false,
                    loop = true,
                    seek = null,
                    onEvent = { event ->
                        when (event) {
                            is PlayerEvent.Progress -> onProgress(event.positionMs)
                            PlayerEvent.Looped, PlayerEvent.Ended -> onEnded()
                            else -> Unit
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            if (paused && active) {
                Icon(Icons.Filled.PlayArrow, contentDescription = "Paused", tint = Color.White.copy(alpha = 0.8f))
            }
        }
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth(0.7f).padding(16.dp)) {
            reel.author?.let { Text(it, color = Color.White, style = MaterialTheme.typography.labelLarge) }
            Text(reel.title, color = Color.White, style = MaterialTheme.typography.titleMedium)
            reel.description?.let { Text(it, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall, maxLines = 3) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (reel.courseId != null) TextButton(onClick = onOpenCourse) { Text("View course", color = Color.White) }
                reel.link?.let { link -> TextButton(onClick = onOpenLink) { Text(link.title ?: "Open", color = Color.White) } }
            }
        }
        if (interactive) {
            Column(
                Modifier.align(Alignment.BottomEnd).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                IconButton(onClick = onLike) {
                    Icon(
                        if (reel.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = if (reel.liked) "Unlike" else "Like",
                        tint = if (reel.liked) Color(0xFFE53935) else Color.White,
                    )
                }
                Text(reel.likes.toString(), color = Color.White, style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = onComments) { Icon(Icons.Filled.ChatBubbleOutline, contentDescription = "Comments", tint = Color.White) }
                Text(reel.commentCount.toString(), color = Color.White, style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = onSave) {
                    Icon(
                        if (reel.saved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                        contentDescription = if (reel.saved) "Remove from saved" else "Save",
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

@Composable
private fun ReelCommentsDialog(comments: List<ReelComment>, loading: Boolean, replyTo: ReelComment?, store: ReelStore) {
    var text by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = store::closeComments,
        confirmButton = { TextButton(onClick = store::closeComments) { Text("Close") } },
        title = { Text("Comments") },
        text = {
            Column {
                Box(Modifier.fillMaxWidth().weight(1f, fill = false)) {
                    if (loading && comments.isEmpty()) {
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    } else if (comments.isEmpty()) {
                        Text("No comments yet.", style = MaterialTheme.typography.bodySmall)
                    } else {
                        val rows = ReelCommentItemContent(comments, store)
                        LazyColumn {
                            items(comments.size, key = { comments[it].id }) { index ->
                                with(rows) { renderItem(index) }
                            }
                        }
                    }
                }
                if (replyTo != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Replying to ${replyTo.author}", style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
                        IconButton(onClick = store::cancelReply) { Icon(Icons.Filled.Close, contentDescription = "Cancel reply") }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        placeholder = { Text("Add a comment") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = { store.postComment(text); text = "" }, enabled = text.isNotBlank()) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                    }
                }
            }
        },
    )
}

/** One comment: author, text, like, reply, and delete when [canDelete]. */
@Composable
internal fun renderCommentRow(
    comment: ReelComment,
    canDelete: Boolean,
    onLike: () -> Unit,
    onDelete: () -> Unit,
    onReply: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(start = if (comment.parentId != null) 24.dp else 0.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(Modifier.weight(1f)) {
            Text(comment.author, style = MaterialTheme.typography.labelLarge)
            Text(comment.text, style = MaterialTheme.typography.bodyMedium)
            if (comment.parentId == null) {
                Text(
                    "Reply",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.clickable(onClick = onReply).padding(vertical = 2.dp),
                )
            }
        }
        IconButton(onClick = onLike) {
            Icon(
                if (comment.liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                contentDescription = if (comment.liked) "Unlike" else "Like",
            )
        }
        Text(comment.likes.toString(), style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 14.dp))
        if (canDelete) {
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Delete") }
        }
    }
}
