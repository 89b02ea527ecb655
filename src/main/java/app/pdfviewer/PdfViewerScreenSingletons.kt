package app.pdfviewer

import P.G
import P.H
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Held once here so every caller reuses the same lambda instance instead of creating one per
 * composition.
 */
object PdfViewerScreenSingletons {
    val downloadedLambda: @Composable () -> Unit = @Composable { downloadedLabel() }

    val downloadForOfflineLambda: @Composable () -> Unit = @Composable { downloadForOfflineLabel() }

    @Composable
    private fun downloadedLabel() {
        // Screen readers announce this text for the icon.
        Icon(imageVector = G.a(M.a.a.a()), contentDescription = "Downloaded")
    }

    @Composable
    private fun downloadForOfflineLabel() {
        Icon(imageVector = H.a(M.a.a.a()), contentDescription = "Download for offline")
    }
}
