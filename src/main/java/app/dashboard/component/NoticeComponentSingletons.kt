/*
 * Exposes a preview lambda whose renderer draws nothing, so invoking it adds no content to the
 * composition.
 */
package app.dashboard.component

import androidx.compose.runtime.Composable

private typealias NoticePreviewRenderer = @Composable () -> Unit

object NoticeComponentSingletons {
    val preview: NoticePreviewRenderer = { renderNotice() }

    @Composable
    private fun renderNotice() {
        // Renders nothing.
    }
}
