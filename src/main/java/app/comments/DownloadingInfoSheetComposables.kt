/*
 * Supplies the continue and cancel-download labels for the downloading info sheet. Each is a
 * RowScope composable lambda that forwards to a private renderer drawing themed Text.
 */
package app.comments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.font.FontWeight

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable label content used by the downloading info sheet.
 */
object DownloadingInfoSheetComposables {

    val continueLambda: @Composable RowScope.() -> Unit = { renderContinueButton() }

    @Composable
    private fun RowScope.renderContinueButton() {
        // MaterialTheme is read during composition, so the label follows theme changes without
        // keeping any state of its own.
        val continueTextStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium)
        Text(
            text = "Continue",
            color = MaterialTheme.colorScheme.primary,
            style = continueTextStyle
        )
    }

    val cancelDownloadLambda: @Composable RowScope.() -> Unit = { renderCancelDownloadButton() }

    @Composable
    private fun RowScope.renderCancelDownloadButton() {
        // This uses the same base typography as the continue label but a different weight and
        // colour, which keeps the two actions visually distinct.
        val cancelTextStyle = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        Text(
            text = "Cancel Download",
            color = MaterialTheme.colorScheme.error,
            style = cancelTextStyle
        )
    }
}
