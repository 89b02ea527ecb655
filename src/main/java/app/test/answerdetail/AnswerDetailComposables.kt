/*
 * Supplies fixed composable lambdas for an answer-detail screen: a plain "Retry" label and a
 * styled "Your answer" heading.
 */
package app.test.answerdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Retry lambda has a RowScope receiver, so it fits a Material3 Button's content slot; the
 * heading uses the theme's titleMedium style with small padding.
 */
object AnswerDetailComposables {

    // @Composable RowScope.() -> Unit lambda
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }

    // @Composable () -> Unit lambda
    val yourAnswerLambda: @Composable () -> Unit = {
        Text(
            "Your answer",
            style = MaterialTheme.typography.titleMedium,
            color = IncorrectColor,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
        )
    }
}
