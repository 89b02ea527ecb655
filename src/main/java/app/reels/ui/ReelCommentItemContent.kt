/*
 * Renders one comment row inside a lazy list item scope by looking the comment up by index. The
 * like, delete and reply callbacks are remembered per store and comment, so recompositions reuse
 * them until either one changes. Deletion is always offered.
 */
package app.reels.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.reels.ReelComment
import com.selvario.reels.ReelStore

class ReelCommentItemContent(
    private val comments: List<ReelComment>,
    private val store: ReelStore
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        // The index must be within the bounds of comments, or this lookup throws.
        val comment = comments[index]
        renderCommentRow(
            comment = comment,
            canDelete = true,
            onLike = remember(store, comment) { CommentLikeAction(store, comment) },
            onDelete = remember(store, comment) { CommentRemoveAction(store, comment) },
            onReply = remember(store, comment) { CommentReplyAction(store, comment) }
        )
    }
}
