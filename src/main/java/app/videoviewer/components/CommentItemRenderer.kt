package app.videoviewer.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.videoviewer.CommentModel

/**
 * Item content of a LazyColumn `items` call that renders a single comment.
 */
class CommentItemRenderer(
    private val items: List<CommentModel>,
    private val onLikeClick: (String, Boolean, String?) -> Unit,
    private val onReplyClick: (String, Boolean, String?) -> Unit,
    private val onTextClick: (String) -> Unit,
    private val onItemClick: (CommentModel) -> Unit,
    private val onSelect: (CommentModel) -> Unit,
) {

    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // Index must lie within items, or get throws IndexOutOfBoundsException.
        val comment = items.get(index)
        val commentId = comment.comment.id
        // Null when the comment has no reply. The reply-based actions below are then null too.
        val replyId = comment.reply?.comment?.id

        // Each block reuses the cached action until its key id changes, so CommentSheet gets
        // the same instance across recompositions. The callbacks are not keys, so a new
        // callback with the same id keeps the earlier action.
        val hideAction = remember(commentId) { HideReplyAction(onLikeClick, commentId) }
        val hideAction2 = remember(commentId) { HideCommentAction(onReplyClick, commentId) }
        val selectAction = remember(commentId) { OpenTextAction(onTextClick, commentId) }
        // The whole comment is captured but only commentId is the key. A changed model
        // with the same id keeps the earlier one.
        val toggleLikeAction = remember(commentId) { OpenCommentAction(onItemClick, comment) }
        val toggleReplyAction = remember(commentId) { SelectCommentAction(onSelect, comment) }
        val hideLikeAction = remember(replyId, commentId) {
            if (replyId != null) ConfirmReplyAction(onLikeClick, replyId, commentId) else null
        }
        val hideReplyAction = remember(replyId, commentId) {
            if (replyId != null) ConfirmCommentAction(onReplyClick, replyId, commentId) else null
        }
        // Keyed on replyId alone, since this action doesn't capture commentId.
        val toggleLikeAction2 = remember(replyId) { if (replyId != null) ClickTextAction(onTextClick, replyId) else null }
        // Captures the reply object but is keyed only on replyId, so a reply with the same
        // id keeps the earlier object.
        val toggleReplyAction2 = remember(replyId) { comment.reply?.let { ClickCommentAction(onItemClick, it) } }

        CommentSheet(
            item = comment,
            onHideLike = hideAction,
            onHideReply = hideAction2,
            onToggleReply = selectAction,
            onToggleLike = toggleLikeAction,
            onHideText = toggleReplyAction,
            onToggleTextReply = hideLikeAction,
            onToggleTextLike = hideReplyAction,
            onHideTextReply = toggleLikeAction2,
            onToggleTextReplyLike = toggleReplyAction2,
        )
    }
}
