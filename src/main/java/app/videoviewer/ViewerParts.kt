/*
 * Builds parts of the video viewer's Compose screen: a divider, a badge, an action button and the
 * comments section that commentItems adds to a lazy list. commentItems reads one CommentsState and
 * emits keyed items in a fixed order: the header with sort chips, the input, an optional error,
 * then each comment followed by its loaded replies and their "more" button, and finally one
 * footer. Every user action becomes a call on a comment reference wrapping the CommentViewModel.
 * The reply target is held by the caller: it comes in as replyTo and is changed only through
 * onReplyTo, while CommentInput keeps the draft text itself.
 */
package app.videoviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.videoviewer.components.CommentItemContent
import app.videoviewer.components.CommentItemRenderer
import app.videoviewer.components.CommentSheetComposables

/** A hairline between rows, indented by [start]. */
@Composable
fun ThinDivider(spacing: androidx.compose.ui.unit.Dp) {
    // Only the start edge is padded, so the line runs from spacing to the far end of the row.
    HorizontalDivider(Modifier.padding(start = spacing), thickness = 0.5.dp)
}

/** A small coloured label on a chapter row, such as "FREE" or a tick. */
@Composable
fun StatusBadge(text: String, color: Color) {
    // The backdrop is the label's own colour at 12% alpha, so text and tint always share a hue;
    // background comes before padding in the chain, so the tint also covers the padded area.
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 1.dp),
    )
}

/** One action under the video, as a labelled button. */
@Composable
fun renderTitled(item: VideoActionItem, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { Text(item.title) }
}

/**
 * The comments block of a viewer: sort, a field to post (or to reply to [replyTo]), the rows
 * ([CommentItemRenderer]) with the open replies ([CommentItemContent]), and "more". Each action
 * goes to [viewModel] through the pieces' comment references.
 */
fun LazyListScope.commentItems(
    state: CommentsState,
    viewModel: CommentViewModel,
    replyTo: CommentModel? = null,
    onReplyTo: (CommentModel?) -> Unit = {},
) {
    // These four references are built once per call and shared by every comment and reply row; the
    // sort, toggle and load-more references are created inside their click lambdas instead, fresh
    // on each click.
    val like = LikeCommentRef(viewModel)
    val dislike = DislikeCommentRef(viewModel)
    val report = ReportCommentRef(viewModel)
    val post = PostCommentRef2(viewModel)
    // Lazy list keys must be unique, so fixed names are used here and prefixes ("c-", "r-",
    // "r-more-") elsewhere; two comments, or two replies, with the same id would collide.
    item(key = "comments-header") {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Comments", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // One chip per CommentSort entry, marked selected when it equals state.sort; a click
            // passes that sort to a new SortSelectRef.
            CommentSort.entries.forEach { sort ->
                FilterChip(
                    selected = state.sort == sort,
                    onClick = { SortSelectRef(viewModel)(sort) },
                    label = { Text(sort.label) },
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
    item(key = "comments-input") {
        // The "Replying to" bar shows only while a target is set; Cancel clears the target through
        // onReplyTo(null) and leaves the draft text as it is.
        if (replyTo != null) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Replying to ${replyTo.author}", style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = { onReplyTo(null) }) { Text("Cancel") }
            }
        }
        // The text is posted with replyTo's id, or null for a top-level comment, and the target is
        // then reset, so the next post is top-level again.
        CommentInput(posting = state.isPosting, placeholder = if (replyTo == null) "Add a comment" else "Reply to ${replyTo.author}") {
            post(it, replyTo?.id)
            onReplyTo(null)
        }
    }
    // An error adds its own item above the rows but does not hide the comments already loaded.
    state.error?.let { message ->
        item(key = "comments-error") {
            Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
    // A single renderer serves all top-level rows and is indexed per row; its replies toggle hands
    // the comment's id to ToggleRepliesRef.
    val rows = CommentItemRenderer(state.comments, like, dislike, report, onReplyTo, { ToggleRepliesRef(viewModel)(it.id) })
    state.comments.forEachIndexed { index, comment ->
        item(key = "c-" + comment.id) { with(rows) { renderItem(index) } }
        // A comment with no entry in state.replies gets no reply rows and no "more" button; the
        // return only skips to the next comment.
        val replies = state.replies[comment.id] ?: return@forEachIndexed
        // The thread's handlers take a nullable id and do nothing when it is null; isReply and
        // parentId are passed on unchanged.
        val thread = CommentItemContent(
            replies,
            comment,
            { id, isReply, parentId -> id?.let { like(it, isReply, parentId) } },
            { id, isReply, parentId -> id?.let { dislike(it, isReply, parentId) } },
            { id -> id?.let(report) },
            onReplyTo,
        )
        // Reply keys are "r-" plus the reply id, so a reply id must be unique across every thread
        // on screen.
        items(replies.size, key = { "r-" + replies[it].id }) { with(thread) { ItemContent(it) } }
        // A missing page entry counts as having no more replies, because only an explicit true
        // shows the button.
        if (state.replyPages[comment.id]?.hasMore == true) {
            item(key = "r-more-" + comment.id) {
                TextButton(onClick = { LoadMoreRepliesRef(viewModel)(comment.id) }, modifier = Modifier.padding(start = 32.dp)) {
                    CommentSheetComposables.loadMoreLabel(this)
                }
            }
        }
    }
    // At most one footer appears, and the order decides which: loading wins over "show more", and
    // the empty text needs both to be false. For example, isLoading false, hasMore false and no
    // comments gives "No comments yet."
    if (state.isLoading) {
        item(key = "comments-loading") { CommentSheetComposables.commentBody(this) }
    } else if (state.hasMore) {
        item(key = "comments-more") {
            TextButton(onClick = LoadMoreRef2(viewModel), modifier = Modifier.padding(horizontal = 8.dp)) { Text("Show more comments") }
        }
    } else if (state.comments.isEmpty()) {
        item(key = "comments-empty") {
            Text(
                "No comments yet.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/**
 * The field that posts a comment or reply, with the Send button next to it.
 */
@Composable
private fun CommentInput(posting: Boolean, placeholder: String, onSend: (String) -> Unit) {
    // The draft lives in remembered state, so it survives recomposition but is lost when the input
    // leaves the composition.
    var text by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            placeholder = { Text(placeholder) },
            modifier = Modifier.weight(1f),
            singleLine = true,
        )
        // Send is enabled only for non-blank text while no post is running. For example, "  "
        // keeps it disabled, while " hi " is sent untrimmed and the field is then emptied.
        IconButton(
            onClick = { onSend(text); text = "" },
            enabled = text.isNotBlank() && !posting,
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
        }
    }
}
