/*
 * Shows a download progress indicator until the PDF bytes arrive, then hands them to PdfRenderer.
 * The renderer is keyed on the content hash of the bytes, so a new array with identical content
 * keeps the same renderer. Page-change and load callbacks pass straight through, and page requests
 * are filtered before reaching the renderer.
 */
package pdfviewer.components

import androidx.compose.ui.Modifier
import app.pdfviewer.PageRequest
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import pdfrenderer.PdfRenderer

/**
 * PdfViewerContent composable displays PDF using custom PdfRenderer.
 *
 * Shows the download progress while no PDF data is available yet and
 * exposes page information through callbacks.
 */
@Composable
fun PdfViewerContent(
    pdfData: ByteArray?,
    goToPageRequest: PageRequest?,
    onPageChanged: (currentPage: Int) -> Unit,
    onPdfRendered: (totalPages: Int) -> Unit,
    password: String? = null,
    downloadProgress: Float = 0f,
    modifier: Modifier = Modifier
) {
    when {
        // ✅ Only show loader when PDF is NOT yet downloaded
        pdfData == null -> {
            // The caller's modifier is used unchanged here, while the renderer branch adds
            // fillMaxWidth.
            PdfLoadingIndicator(progress = downloadProgress, modifier = modifier)
        }
        else -> {
            // Recreate the renderer whenever the PDF content changes
            key(pdfData.contentHashCode()) {
                // Only requests with page above zero are forwarded. For example, a request for
                // page 0 becomes null, so the renderer receives no navigation target.
                PdfRenderer(
                    modifier = modifier.fillMaxWidth(),
                    resId = pdfData,
                    password = password,
                    onPageChanged = onPageChanged,
                    onPdfLoaded = onPdfRendered,
                    navigateTo = goToPageRequest?.takeIf { it.page > 0 }
                )
            }
        }
    }
}
