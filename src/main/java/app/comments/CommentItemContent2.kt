/*
 * Builds one row of a lazy comment list: it takes the entry at the given index, creates the reply,
 * hide, link, report, select and parent-based actions for it, and passes them all to
 * setCommentSheetActions. Each action comes from remember, so recomposition reuses the same
 * objects until their keys change. Actions that need a parent are null when the entry has none.
 */
package app.comments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.videoviewer.CommentEntry

/** A content lambda for a Lazy list of comment entries. */
class CommentItemContent2(
    private val items: List<CommentEntry>,
    private val onComment: (String, Boolean, String?) -> Unit,
    private val onReply: (String, Boolean, String?) -> Unit,
    private val onText: (String) -> Unit,
    private val onCommentAction: (CommentEntry) -> Unit,
    private val onSelect: (CommentEntry) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // The index must be within items, or this throws, so the list's item count has to match
        // items.size.
        val entry = items[index]
        val id = entry.comment().id()
        // Null when the entry has no parent, which makes each of the last four actions null.
        val parentId = entry.parent()?.comment()?.id()
        // Each action is remembered per comment id (and parent id where it is used)
        setCommentSheetActions(
            entry,
            remember(id) { HideReplyAction(onComment, id) },
            remember(id) { HideCommentAction(onReply, id) },
            remember(id) { OpenLinkAction(onText, id) },
            remember(id) { ReportCommentAction(onCommentAction, entry) },
            remember(id) { SelectCommentAction(onSelect, entry) },
            remember(parentId, id) { parentId?.let { ConfirmCommentAction(onComment, it, id) } },
            remember(parentId, id) { parentId?.let { ConfirmReplyAction(onReply, it, id) } },
            remember(parentId) { parentId?.let { DeleteTextAction(onText, it) } },
            remember(parentId) { entry.parent()?.let { LikeCommentAction(onCommentAction, it) } }
        )
    }
}
