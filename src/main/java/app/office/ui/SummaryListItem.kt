/*
 * Draws one chat summary row for a lazy list index. Selection, active state and label all come
 * from the summary's key. The row is handed to chatRow with spring item animation, click and
 * long-press callbacks and trailing office marks.
 */
package app.office.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.office.ui.OfficeInboxSingletons
import com.selvario.chat.ChatSummary
import com.selvario.chat.office.OfficeTag

/**
 * Renders one chat summary row of the Office Inbox list. Captures the labels
 * and click handlers of the enclosing composable; the click callbacks are
 * remembered per handler and summary.
 */
@Suppress("UNCHECKED_CAST")
class SummaryListItem(
    private val summaries: List<ChatSummary>,
    private val searchText: String,
    private val keys: Set<String>,
    private val activeKey: String,
    private val labels: Map<String, String>,
    private val onActionOne: (ChatSummary) -> Unit,
    private val onActionTwo: (ChatSummary) -> Unit,
    private val officeLabel: String,
    private val officeTags: List<OfficeTag>,
    private val timestamp: Long,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within summaries; out of range throws.
        val item = summaries[index]
        // Selected means item.key is in keys, and active means it equals activeKey, so a row can
        // be both, either or neither.
        val isSelected = keys.contains(item.key)
        val isActive = activeKey == item.key
        // Null when labels has no entry for this key, and that null is passed on as the row's
        // label.
        val label = labels[item.key]
        // animateItem is a member of LazyItemScope, so the scope receiver is needed for the
        // modifier to resolve.
        with(scope) {
            // Rows whose hasSpacer() is false get a null spacer. The trailing slot uses the same
            // officeLabel, officeTags and timestamp for every row.
            item.chatRow(
                searchText = searchText,
                selected = isSelected,
                modifier = Modifier.animateItem(
                    fadeInSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    fadeOutSpec = spring(stiffness = Spring.StiffnessMedium),
                    placementSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMediumLow),
                ),
                isActive = isActive,
                label = label,
                onClick = { onActionOne(item) },
                onLongPress = { onActionTwo(item) },
                messagesSpacer = if (item.hasSpacer()) OfficeInboxSingletons.spacerLambda else null,
                trailing = { item.officeMarks(officeLabel, officeTags, timestamp) },
            )
        }
    }
}
