package notice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalUriHandler

/**
 * Shows a document of a notice that the dashboard's detail sheet opened ([url], [title]).
 * NoticePdfViewer (NoticeMediaViewers.kt) waits for the PDF renderer (pdf.PdfViewer) and the
 * document download (data.NoticeRepository); until they are in the build the document opens in
 * the system's viewer and the overlay closes at once.
 */
@Composable
fun NoticeMediaViewers(url: String, title: String, onClose: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    LaunchedEffect(url) {
        runCatching { uriHandler.openUri(url) }
        onClose()
    }
}
