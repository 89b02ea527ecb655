/*
 * Renders one answer card inside a lazy list, looked up by index, with fixed horizontal and
 * vertical padding.
 */
package app.videoviewer

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import com.selvario.models.TestAnswerResult
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope

@Composable
internal fun LazyItemScope.answerItem(answers: List<TestAnswerResult>, index: Int) {
    // The index must lie within answers, or the list access throws.
    val answer = answers[index]
    answerCardContent(answer, Modifier.padding(horizontal = 14.dp, vertical = 5.dp))
}
