/*
 * Supplies a composable lambda for a row that shows the text "Try again" and ignores its RowScope
 * receiver.
 */
package notice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object NoticeMediaViewersComposables {
    val tryAgainLambda: @Composable RowScope.() -> Unit = {
        TryAgainContent()
    }

    @Composable private fun TryAgainContent() { Text("Try again") }
}
