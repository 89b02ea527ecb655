/*
 * Supplies the Continue and Cancel Download labels for a sheet's button row. Each is a Text built
 * from theme colours and typography, with its weight from ContentColors.
 */
package app.videoviewer.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import font.ContentColors
import layout.RowScope

/**
 * Composable button lambdas for the downloading info sheet.
 */
internal object DownloadingInfoSheetLambdas {

    /**
     * Continue uses actionWeight, the same weight as the Cancel label on the downloaded sheet.
     */
    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Continue", color = MaterialTheme.colorScheme.a(), style = MaterialTheme.typography.n().copy(
            fontWeight = ContentColors.actionWeight()
        ))
    }

    /**
     * Uses destructiveWeight and the same colour-scheme call as the Delete label, so the two
     * labels match.
     */
    val cancelDownloadButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Cancel Download", color = MaterialTheme.colorScheme.x(), style = MaterialTheme.typography.n().copy(
            fontWeight = ContentColors.destructiveWeight()
        ))
    }
}
