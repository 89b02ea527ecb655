/*
 * Renders one entry of a comment list inside a start-padded Box, building remembered callbacks and
 * passing them to setCommentSheetOptions. The constructor's comment differs from the indexed
 * entry: its author name is sent as the third argument of every comment and reply callback.
 */
package app.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.videoviewer.Comment

class CommentItemContent(
    private val comments: List<Comment>,
    private val comment: Comment,
    private val onCommentAction: (String, Boolean, String?) -> Unit,
    private val onReplyAction: (String, Boolean, String?) -> Unit,
    private val onSelectComment: (Comment) -> Unit,
    private val onLike: (Comment) -> Unit
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // index must lie within comments, otherwise the lookup throws IndexOutOfBoundsException.
        val thisComment = comments[index]
        Box(
            modifier = Modifier
                .padding(start = 16.dp)
        ) {
            // Keyed on both author names, the same lambda survives recompositions until a name
            // changes, so a new comment with unchanged names keeps the old callback.
            val onComment =
                remember(thisComment.author.name, comment.author.name) {
                    { onCommentAction(thisComment.author.name, true, comment.author.name) }
                }
            val onReply =
                remember(thisComment.author.name, comment.author.name) {
                    { onReplyAction(thisComment.author.name, true, comment.author.name) }
                }
            // Keyed on the comment itself, so the callback is rebuilt whenever the comment
            // changes.
            val onSelect = remember(thisComment) { SelectCommentAction(onSelectComment, thisComment)::runAction }
            // Bound to thisComment through a like action object, mirroring the select callback.
            val onLikeComment = remember(thisComment) { LikeCommentAction(onLike, thisComment)::runAction }
            setCommentSheetOptions(
                comment = thisComment,
                interactive = true,
                onComment = onComment,
                onReply = onReply,
                onSelect = onSelect,
                onLike = onLikeComment
            )
        }
    }

}
