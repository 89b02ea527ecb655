/*
 * Holds two composable lambdas as values of an object: a "Retry" label usable in a row, and a
 * "Your answer" label tinted with incorrectColor and padded 6dp by 3dp. Each lambda is
 * created once with the object, so every caller receives the same instance.
 */
package answerdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object AnswerDetailSingletons {

    @Composable
    private fun RowScope.retryButton() {
        Text("Retry")
    }

    @Composable
    private fun yourAnswerText() {
        Text(
            text = "Your answer",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = incorrectColor,
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * The RowScope receiver restricts this lambda to row-scoped slots, because the helper it calls
     * is a RowScope extension.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        retryButton()
    }

    val yourAnswerLambda: @Composable () -> Unit = {
        yourAnswerText()
    }
}
