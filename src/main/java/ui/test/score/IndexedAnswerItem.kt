/*
 * Turns a list index into one answer row: it looks up the result at that index, shows it with
 * fixed padding, and passes the result's id to the click callback.
 */
package ui.test.score

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.TestAnswerResult

// Renders one answer row of the lazy list
class IndexedAnswerItem(private val answers: List<TestAnswerResult>, private val onAnswerClick: (Int) -> Unit) {
    @Composable fun LazyItemScope.renderItem(index: Int) {
        val result = answers[index]
        // A result whose id is null ignores clicks.
        showAnswerResult(result = result, onClick = { result.id()?.let { onAnswerClick(it) } }, modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp))
    }
}
