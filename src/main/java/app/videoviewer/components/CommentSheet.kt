package app.videoviewer.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.videoviewer.CommentModel

/**
 * One comment of the list, with its newest reply under it. The comment's actions: like
 * ([onHideLike]), take the like back ([onHideReply]), report ([onToggleReply]), reply to it
 * ([onToggleLike]) and open its replies ([onHideText]); the reply's: [onToggleTextReply],
 * [onToggleTextLike], [onHideTextReply] and [onToggleTextReplyLike], null when it has none.
 */
@Composable
fun CommentSheet(
    item: CommentModel,
    onHideLike: () -> Unit,
    onHideReply: () -> Unit,
    onToggleReply: () -> Unit,
    onToggleLike: () -> Unit,
    onHideText: () -> Unit,
    onToggleTextReply: (() -> Unit)?,
    onToggleTextLike: (() -> Unit)?,
    onHideTextReply: (() -> Unit)?,
    onToggleTextReplyLike: (() -> Unit)?,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        CommentSheetStyled(item, false, onHideLike, onHideReply, onToggleReply, onToggleLike)
        if (item.replyCount > 0) TextButton(onClick = onHideText) { Text("Replies (${item.replyCount})") }
        val reply = item.reply
        if (reply != null && onToggleTextReply != null && onToggleTextLike != null && onHideTextReply != null && onToggleTextReplyLike != null) {
            Column(Modifier.padding(start = 24.dp)) {
                CommentSheetStyled(reply, true, onToggleTextReply, onToggleTextLike, onHideTextReply, onToggleTextReplyLike)
            }
        }
    }
}

/**
 * One comment or reply ([isReply]): its author and text, the like button (like with [onSubmit],
 * take it back with [onEdit]), "Reply" ([onItemClick]) and "Report" ([onTextClick]).
 */
@Composable
fun CommentSheetStyled(
    item: CommentModel,
    isReply: Boolean,
    onSubmit: () -> Unit,
    onEdit: () -> Unit,
    onTextClick: () -> Unit,
    onItemClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Text(item.author, style = if (isReply) MaterialTheme.typography.labelMedium else MaterialTheme.typography.labelLarge)
        Text(item.text, style = MaterialTheme.typography.bodyMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = if (item.liked) onEdit else onSubmit) {
                Icon(
                    if (item.liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (item.liked) "Unlike" else "Like",
                    tint = if (item.liked) MaterialTheme.colorScheme.primary else Color.Gray,
                )
            }
            Text(item.likes.toString(), style = MaterialTheme.typography.labelSmall)
            TextButton(onClick = onItemClick) { Text("Reply") }
            TextButton(onClick = onTextClick) { CommentSheetComposables.reportLabel() }
        }
    }
}
