package app.videoviewer

import androidx.compose.foundation.clickable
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

/** A hairline between rows, indented by [start]. */
@Composable
fun ThinDivider(start: androidx.compose.ui.unit.Dp) {
    HorizontalDivider(Modifier.padding(start = start), thickness = 0.5.dp)
}

/** One action under the video, as a labelled button. */
@Composable
fun renderTitled(item: VideoActionItem, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) { Text(item.title) }
}

/** One chapter item; the one playing is marked. */
@Composable
fun ChapterItemRow(item: ChapterEntry, selected: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !selected, onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val icon = when (item.type.uppercase()) {
            "PDF" -> Icons.Filled.Description
            "TEST" -> Icons.Filled.Quiz
            else -> Icons.Outlined.PlayCircle
        }
        Icon(icon, contentDescription = item.type, tint = if (selected) colors.primary else colors.onSurfaceVariant)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                item.title,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (selected) colors.primary else colors.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            val detail = buildList {
                if (item.durationMs > 0) add(formatDuration(item.durationMs))
                if (item.isWatched) add("Watched")
                if (selected) add("Playing")
            }.joinToString(" · ")
            if (detail.isNotEmpty()) Text(detail, style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
        }
    }
}

/**
 * The comments block of a viewer: sort, a field to post, the list with replies, and "more". Each
 * action goes to [viewModel] through the pieces' comment references.
 */
fun LazyListScope.commentItems(state: CommentsState, viewModel: CommentViewModel) {
    val like = LikeCommentRef(viewModel)
    val dislike = DislikeCommentRef(viewModel)
    val post = PostCommentRef2(viewModel)
    val onLike = { comment: CommentModel, isReply: Boolean ->
        if (comment.liked) dislike(comment.id, isReply, comment.parentId) else like(comment.id, isReply, comment.parentId)
    }
    item(key = "comments-header") {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Comments", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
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
        CommentInput(posting = state.isPosting, placeholder = "Add a comment") { post(it, null) }
    }
    state.error?.let { message ->
        item(key = "comments-error") {
            Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
    items(state.comments, key = { "c-" + it.id }) { comment ->
        CommentRow(
            comment = comment,
            replies = state.replies[comment.id],
            moreReplies = state.replyPages[comment.id]?.hasMore == true,
            onLike = onLike,
            onReport = ReportCommentRef(viewModel),
            onToggleReplies = { ToggleRepliesRef(viewModel)(comment.id) },
            onMoreReplies = { LoadMoreRepliesRef(viewModel)(comment.id) },
            onReply = { text -> post(text, comment.id) },
        )
    }
    if (state.isLoading) {
        item(key = "comments-loading") {
            Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(Modifier.size(24.dp))
            }
        }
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

@Composable
private fun CommentInput(posting: Boolean, placeholder: String, onSend: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            placeholder = { Text(placeholder) },
            modifier = Modifier.weight(1f),
            singleLine = true,
        )
        IconButton(
            onClick = { onSend(text); text = "" },
            enabled = text.isNotBlank() && !posting,
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
        }
    }
}

@Composable
private fun CommentRow(
    comment: CommentModel,
    replies: List<CommentModel>?,
    moreReplies: Boolean,
    onLike: (CommentModel, Boolean) -> Unit,
    onReport: (String) -> Unit,
    onToggleReplies: () -> Unit,
    onMoreReplies: () -> Unit,
    onReply: (String) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        CommentBody(comment, { onLike(it, false) }, onReport)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = onToggleReplies) {
                Text(
                    when {
                        replies != null -> "Hide replies"
                        comment.replyCount > 0 -> "Replies (${comment.replyCount})"
                        else -> "Reply"
                    }
                )
            }
        }
        if (replies != null) {
            Column(Modifier.padding(start = 24.dp)) {
                replies.forEach { CommentBody(it, { reply -> onLike(reply, true) }, onReport) }
                if (moreReplies) TextButton(onClick = onMoreReplies) { Text("More replies") }
                CommentInput(posting = false, placeholder = "Reply to ${comment.author}", onSend = onReply)
            }
        }
    }
}

@Composable
private fun CommentBody(comment: CommentModel, onLike: (CommentModel) -> Unit, onReport: (String) -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f).padding(vertical = 4.dp)) {
            Text(comment.author, style = MaterialTheme.typography.labelLarge)
            Text(comment.text, style = MaterialTheme.typography.bodyMedium)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { onLike(comment) }) {
                Icon(
                    if (comment.liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (comment.liked) "Unlike" else "Like",
                    tint = if (comment.liked) MaterialTheme.colorScheme.primary else Color.Gray,
                )
            }
            Text(comment.likes.toString(), style = MaterialTheme.typography.labelSmall)
            IconButton(onClick = { onReport(comment.id) }) {
                Icon(Icons.Outlined.Flag, contentDescription = "Report", tint = Color.Gray)
            }
        }
    }
}
