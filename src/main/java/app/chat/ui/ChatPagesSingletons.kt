/*
 * Stores no-op and icon lambdas for chat page slots. Keeping them in an object means each
 * reference returns the same instance instead of a new lambda at every call site.
 */
package app.chat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.selvario.chat.ChatEntry

internal object ChatPagesSingletons {
    val emptyTopLambda: @Composable RowScope.() -> Unit = { }
    val emptyBottomLambda: @Composable () -> Unit = { }
    /**
     * Ignores both the current text and the change callback, so nothing is drawn.
     */
    val emptyTextFieldLambda: @Composable (String, (String) -> Unit) -> Unit = { _, _ -> }
    /**
     * Accepts a ChatEntry and two Booleans and discards them all, leaving the item slot empty.
     */
    val emptyItemLambda: @Composable (ChatEntry, Boolean, Boolean) -> Unit = { _, _, _ -> }
    val emptyClickLambda: @Composable ((String) -> Unit) -> Unit = { _ -> }
    /**
     * Despite its name, this is an empty lambda like emptyTopLambda.
     */
    val selectionBarLambda: @Composable RowScope.() -> Unit = { }
    /**
     * Wraps the private builders below, so callers can reach the icons only through these fields.
     */
    val cancelSelectionIconLambda: @Composable () -> Unit = { buildCancelSelectionIcon() }
    val moreOptionsIconLambda: @Composable () -> Unit = { buildMoreOptionsIcon() }
   
    @Composable
    private fun buildCancelSelectionIcon() {
        Icon(Icons.Filled.Close, contentDescription = "Cancel selection")
    }

    @Composable
    private fun buildMoreOptionsIcon() {
        Icon(Icons.Filled.MoreVert, contentDescription = "More options")
    }
}
