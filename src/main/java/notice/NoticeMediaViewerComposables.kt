/*
 * Holds one composable lambda that shows a "Try again" text inside a column, for the notice media
 * viewers.
 */
package notice

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by the notice media viewers.
 */
object NoticeMediaViewerComposables {

    /**
     * The object creates this once, so every use passes the same lambda instance.
     */
    val tryAgainLambda: @Composable (ColumnScope.() -> Unit) = { tryAgainContent() }

    @Composable
    private fun ColumnScope.tryAgainContent() {
        Text("Try again")
    }
}
