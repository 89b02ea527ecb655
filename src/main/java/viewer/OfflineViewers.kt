package viewer

import androidx.compose.runtime.Composable
import app.pdfviewer.PdfViewerScreen
import app.pdfviewer.PdfViewerViewModel
import app.videoviewer.OfflineVideoViewerScreen
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.qualifier.named

/** The offline routes' name for the downloaded-video viewer (App.kt, no-internet graph). */
@Composable
fun OfflineVideoScreen(
    onOpenItem: (String, String) -> Unit,
    onBack: () -> Unit,
) {
    OfflineVideoViewerScreen(
        onVideoClick = onOpenItem,
        goPdfViewerScreen = { _, _ -> },
        goTestInstructionScreen = { _, _ -> },
        goSystemBack = onBack,
    )
}

/** The qualifier of the PDF viewer's view model built from a NoInternetPdfViewer route. */
val offlinePdfQualifier = named("offlinePdf")

/**
 * The offline routes' PDF viewer: the PDF viewer over the copy saved for the NoInternetPdfViewer
 * route's path, which is the address the PDF was saved from (PdfViewerViewModel keeps copies by it).
 */
@Composable
fun OfflinePdfScreen(onBack: () -> Unit) {
    PdfViewerScreen(
        viewModel = koinViewModel<PdfViewerViewModel>(qualifier = offlinePdfQualifier),
        goSystemBack = onBack,
    )
}
