package ui.pdfviewer.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Shown while the PDF's bytes are on their way: the download's share once it is known. */
@Composable
internal fun PdfLoadingOverlay(progress: Float, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (progress > 0f) {
            CircularProgressIndicator(progress = { progress })
        } else {
            CircularProgressIndicator()
        }
    }
}
