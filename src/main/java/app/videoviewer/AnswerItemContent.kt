/*
 * Renders the answer at position i with fixed padding; i must be a valid index into answers or the
 * list lookup throws.
 */
package app.videoviewer

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.models.TestAnswerResult

@Composable
fun AnswerItem(
    scope: LazyItemScope,
    i: Int,
    answers: List<TestAnswerResult>
) {
    testAnswerResultView(
        answers[i],
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp)
    )
}
