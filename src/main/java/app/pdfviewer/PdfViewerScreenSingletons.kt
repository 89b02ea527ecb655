/*
 * Exposes two composable lambdas that each draw a download-state icon with a spoken content
 * description, one for the downloaded state and one offering offline download. Holding them in an
 * object gives callers one shared instance of each.
 */
package app.pdfviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object PdfViewerScreenSingletons {
    /**
     * Each read of this property returns the same lambda, created once when the object
     * initializes.
     */
    val downloadedLambda: @Composable () -> Unit = @Composable { downloadedLabel() }

    val downloadForOfflineLambda: @Composable () -> Unit = @Composable { downloadForOfflineLabel() }

    @Composable
    private fun downloadedLabel() {
        Icon(imageVector = Icons.Default.DownloadDone, contentDescription = "Downloaded")
    }

    @Composable
    private fun downloadForOfflineLabel() {
        Icon(imageVector = Icons.Default.DownloadForOffline, contentDescription = "Download for offline")
    }
}
