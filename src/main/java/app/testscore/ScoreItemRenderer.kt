/*
 * Renders one lazy-list row for a test answer result by casting the list element and handing it to
 * showTestAnswerResult with a remembered click action and fixed padding.
 */
package app.testscore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.TestAnswerResult

class ScoreItemRenderer(
    private val items: List<Any?>,
    private val onClick: (Int) -> Unit,
) {

    @Composable
    fun LazyItemScope.renderAnswerItem(index: Int) {
        // The cast throws if the element at this index is not a TestAnswerResult.
        val result = items[index] as TestAnswerResult
        // Keyed on both result and onClick, so the action is rebuilt only when either one changes.
        val onAnswerClick = remember(result, onClick) { AnswerClickAction(result, onClick) }
        showTestAnswerResult(
            result = result,
            onClick = onAnswerClick,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
        )
    }
}
