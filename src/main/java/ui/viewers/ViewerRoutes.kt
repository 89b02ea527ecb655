package ui.viewers

import androidx.compose.runtime.Composable
import app.pdfviewer.PdfViewerScreen
import app.videoviewer.OfflineVideoViewerScreen
import app.videoviewer.SolutionVideoViewerScreen
import app.videoviewer.VideoViewerScreen

/**
 * Every callback defaults to a no-op, so an unwired navigation target compiles but does nothing
 * when triggered. onTestInstructionClick takes three strings here but two in the other video routes.
 */
@Composable
fun VideoViewerRoute(
    onInstructorClick: (String) -> Unit = {},
    onVideoClick: (String, String) -> Unit = { _, _ -> },
    onPdfClick: (String, String) -> Unit = { _, _ -> },
    onTestInstructionClick: (String, String, String) -> Unit = { _, _, _ -> },
    onBackClick: () -> Unit = {}
) {
    VideoViewerScreen(
        goInstructorScreen = onInstructorClick,
        onVideoClick = onVideoClick,
        goPdfViewerScreen = onPdfClick,
        goTestInstructionScreen = onTestInstructionClick,
        goSystemBack = onBackClick
    )
}

/**
 * Also forwards onSolutionVideoClick, which takes three strings.
 */
@Composable
fun SolutionVideoViewerRoute(
    onInstructorClick: (String) -> Unit = {},
    onVideoClick: (String, String) -> Unit = { _, _ -> },
    onSolutionVideoClick: (String, String, String) -> Unit = { _, _, _ -> },
    onPdfClick: (String, String) -> Unit = { _, _ -> },
    onShortTestInstructionClick: (String, String) -> Unit = { _, _ -> },
    onBackClick: () -> Unit = {}
) {
    SolutionVideoViewerScreen(
        goInstructorScreen = onInstructorClick,
        onVideoClick = onVideoClick,
        goSolutionVideoViewerScreen = onSolutionVideoClick,
        goPdfViewerScreen = onPdfClick,
        goTestInstructionScreen = onShortTestInstructionClick,
        goSystemBack = onBackClick
    )
}

/**
 * Takes no instructor callback. onExit gets another download's file and title; onHideBanner leaves.
 */
@Composable
fun OfflineVideoViewerRoute(
    onExit: (String, String) -> Unit = { _, _ -> },
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String) -> Unit = { _, _ -> },
    onHideBanner: () -> Unit = {}
) {
    OfflineVideoViewerScreen(
        onVideoClick = onExit,
        goPdfViewerScreen = goPdfViewer,
        goTestInstructionScreen = goTestInstruction,
        goSystemBack = onHideBanner
    )
}

/**
 * onBackClick has no default, so every caller must pass it. (The home graph now calls
 * PdfViewerScreen directly.)
 */
@Composable
fun PdfViewerRoute(onBackClick: () -> Unit) {
    PdfViewerScreen(goSystemBack = onBackClick)
}
