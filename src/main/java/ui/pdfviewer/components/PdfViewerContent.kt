/*
 * Picks what the PDF viewer shows from the state passed in: while there are no document bytes it
 * draws a progress overlay, and once bytes arrive it hands them to PdfRenderer with the password
 * and both callbacks.
 */
package ui.pdfviewer.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import app.pdfviewer.PageSelection
import pdfrender.PdfRenderer

/**
 * Renders content inside PdfViewer based on internal state
 */
@Suppress("ktlint")
@Composable
internal fun PdfViewerContent(
    pdfData: ByteArray?,
    goToPageRequest: PageSelection?,
    onPageChanged: (Int) -> Unit,
    onPdfRendered: (pageCount: Int) -> Unit,
    password: String? = null,
    downloadProgress: Float = 0f,
    modifier: Modifier = Modifier,
) {
    when {
        // Only null counts as loading, so an empty array still goes to the renderer.
        pdfData == null -> {
            // Show overlay while downloading or processing data
            PdfLoadingOverlay(
                progress = downloadProgress,
                modifier = modifier,
            )
        }

        else -> {
            // Recreate the renderer whenever the document bytes change
            key(pdfData.contentHashCode()) {
                // A page request whose pageIndex() is 0 or less becomes null, so no navigation is
                // asked for, and a new array with equal bytes keeps the same key and renderer.
                PdfRenderer(
                    modifier = modifier.fillMaxSize(),
                    source = pdfData,
                    password = password,
                    onPageChanged = onPageChanged,
                    onPdfRendered = onPdfRendered,
                    pageNumberToNavigate = goToPageRequest?.takeIf { it.pageIndex() > 0 },
                )
            }
        }
    }
}
