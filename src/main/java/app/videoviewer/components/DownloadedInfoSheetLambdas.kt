/*
 * Supplies two ready-made labels for the button row of a sheet: a Cancel label and a Delete label.
 * Each is a Text that takes its colour and style from the theme and its font weight from
 * ContentColors.
 */
package app.videoviewer.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import font.ContentColors
import layout.RowScope

/**
 * Composable button lambdas for the downloaded info sheet.
 */
internal object DownloadedInfoSheetLambdas {

    /**
     * Because this is stored as a val, every caller shares the same lambda. The RowScope receiver
     * means it fits only where row content is expected.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = MaterialTheme.colorScheme.s(), style = MaterialTheme.typography.n().copy(
            fontWeight = ContentColors.actionWeight()
        ))
    }

    /**
     * Uses destructiveWeight instead of actionWeight, so Delete also differs from Cancel in
     * weight.
     */
    val deleteButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Delete", color = MaterialTheme.colorScheme.x(), style = MaterialTheme.typography.n().copy(
            fontWeight = ContentColors.destructiveWeight()
        ))
    }
}
