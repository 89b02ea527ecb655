/*
 * Renders one reply row of a lazy list, indented and shown with isReply set. Each callback passed
 * down is an action object kept with remember, so the same instance is reused until its keys
 * change.
 */
package app.videoviewer.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.videoviewer.CommentModel

class CommentItemContent(
    private val items: List<CommentModel>,
    private val selectedComment: CommentModel,
    private val onSubmit: (String?, Boolean, String?) -> Unit,
    private val onEdit: (String?, Boolean, String?) -> Unit,
    private val onTextClick: (String?) -> Unit,
    private val onItemClick: (CommentModel) -> Unit
) {

    @Composable
    fun LazyItemScope.ItemContent(
        index: Int
    ) {
        // Reads items directly, so index must be in range or this throws.
        val item = items[index]
        Box(modifier = Modifier.padding(start = 16.dp)) {
            CommentSheetStyled(
                item = item,
                isReply = true,
                onSubmit = remember(item.comment.id, selectedComment.comment.id) {
                    // Keyed on both ids, so a change to either the row or the selection rebuilds
                    // it.
                    CommentSubmitAction(onSubmit, item, selectedComment)
                },
                onEdit = remember(item.comment.id, selectedComment.comment.id) {
                    CommentEditAction(onEdit, item, selectedComment)
                },
                onTextClick = remember(item.comment.id) {
                    // Keyed only on the row id, since this action is built without the selected
                    // comment.
                    CommentTextAction(onTextClick, item)
                },
                onItemClick = remember(item.comment.id) {
                    CommentItemAction(onItemClick, item)
                }
            )
        }
    }
}
