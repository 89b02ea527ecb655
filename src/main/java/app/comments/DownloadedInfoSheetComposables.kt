/*
 * Supplies the two action labels for the downloaded info sheet as composable lambdas. Each public
 * lambda only calls a private renderer, which draws a Text styled from the current MaterialTheme.
 */
package app.comments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.font.FontWeight

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable label content used by the downloaded info sheet.
 */
object DownloadedInfoSheetComposables {

    /**
     * The RowScope receiver means this lambda can only run inside row content. It holds no state
     * and hands all the work to the renderer.
     */
    val cancelLambda: @Composable RowScope.() -> Unit = { renderCancelButton() }

    /**
     * Renders the "Cancel" label.
     */
    @Composable
    private fun RowScope.renderCancelButton() {
        // Only the font weight is replaced on the copied typography entry, so the cancel and
        // delete labels share their size and spacing but differ in weight and colour.
        val cancelTextStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium)
        Text(
            text = "Cancel",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = cancelTextStyle
        )
    }

    val deleteLambda: @Composable RowScope.() -> Unit = { renderDeleteButton() }

    /**
     * Renders the "Delete" label.
     */
    @Composable
    private fun RowScope.renderDeleteButton() {
        val deleteTextStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        Text(
            text = "Delete",
            color = MaterialTheme.colorScheme.error,
            style = deleteTextStyle
        )
    }
}
