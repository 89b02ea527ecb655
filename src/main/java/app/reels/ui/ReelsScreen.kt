/*
 * Draws the reels feed from a ReelStore. The store's state is collected, its reels are turned into
 * ReelVideoPage entries and merged into a remembered playlist, and ReelsPlayer shows them with
 * ReelOverlay drawn over each video. User actions (like, save, comments, loading more, watch
 * reports) go back as store calls, and the store state they change drives the spinner, the empty
 * and retry view, the comments dialog and the message dialog. ReelCommentsDialog and
 * renderCommentRow draw the comment thread, with reply and delete shown only where allowed.
 */
package app.reels.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.reels.OverlayModifier
import app.reels.OverlayState
import app.reels.ReelMedia
import app.reels.ReelVideoPage
import app.reels.ReelsPlayer
import app.reels.rememberReelsState
import app.videoviewer.absoluteMediaUrl
import com.selvario.reels.AppLink
import com.selvario.reels.Reel
import com.selvario.reels.ReelComment
import com.selvario.reels.ReelStore
import org.koin.compose.viewmodel.koinViewModel

/**
 * The reels feed: [ReelsPlayer] over the store's reels, one a page. Leaving a reel reports how long
 * it was watched; nearing the end of what is loaded asks for more. [interactiveEnabled] shows
 * like, save and comments (a double tap likes); [onOpenDestinationV] opens the saved reels.
 */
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
    // Collected with the lifecycle, so store updates stop reaching the screen while it is not
    // started.
    val state by store.state.collectAsStateWithLifecycle()
    // The playlist is remembered across recompositions, so the current index and playback flags
    // survive store updates.
    val playlist = rememberReelsState()
    // Runs again each time the store's reel list changes. Each reel becomes a page keyed by its
    // id; its video URL is made absolute, and so is its poster when there is one.
    LaunchedEffect(state.reels) {
        // fullReplace = false hands the list to mergeItems without asking for the pages to be
        // replaced wholesale.
        playlist.mergeItems(state.reels.map { reel ->
            ReelVideoPage(
                reel.id,
                ReelMedia(absoluteMediaUrl(reel.videoUrl), reel.posterUrl?.let(::absoluteMediaUrl), null, reel.width, reel.height, reel.durationMs),
                reel,
            )
        }, fullReplace = false)
    }
    // Reels the home screen stopped as it went stay paused until played again.
    val stopped by store.stopped.collectAsStateWithLifecycle()
    // Only pauses playback. When stopped turns false again, nothing here resumes it; the user must
    // play again.
    LaunchedEffect(stopped) { if (stopped) playlist.playing = false }
    // The reel a double tap liked, and a count that restarts its heart.
    var liked by remember { mutableStateOf<Pair<String, Int>?>(null) }

    // The top bar is the last child, so it draws above the player, spinner and empty view.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when {
            // The spinner shows only while there are no reels and a load is running or none has
            // finished yet.
            state.reels.isEmpty() && (state.isLoading || !state.loaded) -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
            // Reached once loading has ended with no reels. It shows the store's error, or a
            // default line, and Retry calls refresh.
            state.reels.isEmpty() -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(state.error ?: "No reels here yet.", color = Color.White)
                Button(onClick = store::refresh, modifier = Modifier.padding(top = 12.dp)) { Text("Retry") }
            }
            else -> ReelsPlayer(
                state = playlist,
                onNearEnd = { left -> if (left < 2 && state.hasMore) store.loadMore() },
                onWatched = { page, elapsedMs, completed -> store.reportWatched(page.key, elapsedMs, completed) },
                onDoubleTap = { page ->
                    val reel = page.data as? Reel
                    if (interactiveEnabled && reel != null) {
                        // A double tap only ever likes: an already liked reel keeps its like, but
                        // its heart still plays.
                        if (!reel.liked) store.toggleLike(reel)
                        // The counter grows on each double tap, so the heart's remember key
                        // changes and the animation restarts even on the same reel; for example
                        // (id, 1) becomes (id, 2).
                        liked = reel.id to ((liked?.second ?: 0) + 1)
                    }
                },
                overlay = { area, overlayState ->
                    val reel = overlayState.page.data as? Reel ?: return@ReelsPlayer
                    ReelOverlay(
                        reel = reel,
                        area = area,
                        overlay = overlayState,
                        interactive = interactiveEnabled,
                        heart = liked?.takeIf { it.first == reel.id }?.second,
                        onLike = { store.toggleLike(reel) },
                        onSave = { store.toggleSave(reel) },
                        onComments = { store.openComments(reel.id) },
                        onOpenCourse = { reel.courseId?.let { onOpenCourseDetail(it, reel.isPackage) } },
                        onOpenLink = { reel.link?.let(onOpenAppLink) },
                    )
                },
            )
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button works in every state, including while loading and when empty.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White) }
            Text("Reels", color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            if (interactiveEnabled) {
                // The saved-reels button appears only when interactive features are on.
                IconButton(onClick = onOpenDestinationV) { Icon(Icons.Filled.Bookmark, contentDescription = "Saved reels", tint = Color.White) }
            }
        }
    }

    // The comments dialog stays open while the store names a reel; closing it goes through
    // store.closeComments.
    state.commentsFor?.let { reelId ->
        ReelCommentsDialog(reelId, state.comments, state.commentsLoading, state.replyTo, store)
    }
    // Store messages appear in a plain dialog; both OK and dismissing it call messageShown, which
    // is expected to clear the message.
    state.message?.let { message ->
        AlertDialog(
            onDismissRequest = store::messageShown,
            confirmButton = { TextButton(onClick = store::messageShown) { Text("OK") } },
            text = { Text(message) },
        )
    }
}

/**
 * Draws over one video page, inside the fitted video area rather than the whole page. It shows the
 * paused icon, the hold speed, the double-tap heart, the reel's text and links, and, when
 * interactive, the like, comment and save buttons.
 */
@Composable
private fun BoxScope.ReelOverlay(
    reel: Reel,
    area: OverlayModifier,
    overlay: OverlayState,
    interactive: Boolean,
    heart: Int?,
    onLike: () -> Unit,
    onSave: () -> Unit,
    onComments: () -> Unit,
    onOpenCourse: () -> Unit,
    onOpenLink: () -> Unit,
) {
    // Playback flags are read from the shared playlist, so they apply only to the active page.
    val playlist = overlay.playlist
    // area.modifier sizes this box to the video, so bottom-aligned text sits on the picture, not
    // on the letterbox.
    Box(area.modifier.align(Alignment.Center), contentAlignment = Alignment.Center) {
        // The paused icon shows only on the page that is playing and only while playback is
        // stopped.
        if (overlay.isActive && !playlist.playing) {
            Icon(Icons.Filled.PlayArrow, contentDescription = "Paused", tint = Color.White.copy(alpha = 0.8f), modifier = Modifier.size(64.dp))
        }
        // pendingSeek holds the hold speed while a long press lasts and is shown as that number
        // followed by x.
        if (overlay.isActive) playlist.pendingSeek?.let { speed ->
            Text("${speed}x", color = Color.White, style = MaterialTheme.typography.titleMedium, modifier = Modifier.align(Alignment.TopCenter).padding(top = 56.dp))
        }
        if (heart != null) {
            // Keyed on the heart counter, so each double tap builds a fresh animation state.
            val pop = remember(heart) { FloatAnimationState(790) }
            // Runs the animation once for each new state, because pop is the effect's key.
            LaunchedEffect(pop) { pop.animate() }
            Icon(
                Icons.Filled.Favorite, contentDescription = null, tint = Color(0xFFE53935),
                modifier = Modifier.size(96.dp).graphicsLayer {
                    // The animated values are read inside graphicsLayer, so each frame redraws the
                    // layer without recomposing.
                    scaleX = pop.scaleAnimatable.value; scaleY = pop.scaleAnimatable.value; alpha = pop.alphaAnimatable.value
                },
            )
        }
        // Takes 70% of the width, which leaves the right edge free for the action column.
        Column(Modifier.align(Alignment.BottomStart).fillMaxWidth(0.7f).padding(16.dp)) {
            reel.author?.let { Text(it, color = Color.White, style = MaterialTheme.typography.labelLarge) }
            Text(reel.title, color = Color.White, style = MaterialTheme.typography.titleMedium)
            reel.description?.let { Text(it, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall, maxLines = 3) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The course button appears only for reels tied to a course. The link button falls
                // back to "Open" when the link has no title.
                if (reel.courseId != null) TextButton(onClick = onOpenCourse) { Text("View course", color = Color.White) }
                reel.link?.let { link -> TextButton(onClick = onOpenLink) { Text(link.title ?: "Open", color = Color.White) } }
            }
        }
        // Likes, comments and saves are hidden entirely when interactive features are off.
        if (interactive) {
            Column(
                Modifier.align(Alignment.BottomEnd).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The filled red heart and the Unlike label follow reel.liked, so the icon changes
                // only after the store updates the reel.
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
                // The bookmark icon and its label follow reel.saved in the same way.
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
private fun ReelCommentsDialog(reelId: String, comments: List<ReelComment>, loading: Boolean, replyTo: ReelComment?, store: ReelStore) {
    // The draft text lives only while the dialog is shown and is cleared after each send.
    var text by remember { mutableStateOf("") }
    // Reloads the comments when the dialog opens and again if it switches to another reel.
    LaunchedEffect(reelId) { CommentReloadJob(store).runSuspend() }
    AlertDialog(
        onDismissRequest = store::closeComments,
        confirmButton = { TextButton(onClick = store::closeComments) { Text("Close") } },
        title = { Text("Comments") },
        text = {
            Column {
                // weight with fill = false lets the list shrink to its content but never push the
                // reply and input rows out of the dialog.
                Box(Modifier.fillMaxWidth().weight(1f, fill = false)) {
                    // The spinner shows only when nothing is loaded yet; comments already there
                    // stay visible during a reload.
                    if (loading && comments.isEmpty()) {
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    } else if (comments.isEmpty()) {
                        Text("No comments yet.", style = MaterialTheme.typography.bodySmall)
                    } else {
                        // Builds the row renderer from the current comments and the store; each
                        // LazyColumn item draws its row by index.
                        val rows = ReelCommentItemContent(comments, store)
                        LazyColumn {
                            // Keys by comment id, so rows keep their place when comments are added
                            // or removed.
                            items(comments.size, key = { comments[it].id }, contentType = ListItemSelector(NullResultMapper, comments)) { index ->
                                with(rows) { renderItem(index) }
                            }
                        }
                    }
                }
                // While replying, a banner names the author, and cancelReply drops the reply
                // target.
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
                    // Sends the text exactly as typed, then clears the field. The button is
                    // disabled while the text is blank, so whitespace alone cannot be sent.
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
    // Replies (those with a parentId) are indented 24dp; top-level comments start at the edge.
    Row(
        Modifier.fillMaxWidth().padding(start = if (comment.parentId != null) 24.dp else 0.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(Modifier.weight(1f)) {
            Text(comment.author, style = MaterialTheme.typography.labelLarge)
            Text(comment.text, style = MaterialTheme.typography.bodyMedium)
            // Only top-level comments offer Reply, so this view never starts a reply to a reply.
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
        // The 14dp top padding lowers the count so it sits beside the like icon.
        Text(comment.likes.toString(), style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 14.dp))
        // Delete is offered only when the caller allows it for this comment.
        if (canDelete) {
            IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Delete") }
        }
    }
}
