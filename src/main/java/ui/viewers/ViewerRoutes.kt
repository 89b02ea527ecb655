package ui.viewers

import androidx.compose.runtime.Composable
import app.pdfviewer.PdfViewerScreen
import app.videoviewer.OfflineVideoViewerScreen
import app.videoviewer.SolutionVideoViewerScreen
import app.videoviewer.VideoViewerScreen

/**
 * Every callback defaults to a no-op, so an unwired navigation target compiles but does nothing
 * when triggered. goTestInstruction takes three strings here but two in the other video routes.
 */
@Composable
fun VideoViewerRoute(
    goInstructorScreen: (String) -> Unit = {},
    onVideoClick: (String, String) -> Unit = { _, _ -> },
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String, String) -> Unit = { _, _, _ -> },
    goSystemBack: () -> Unit = {}
) {
    VideoViewerScreen(
        goInstructorScreen = goInstructorScreen,
        onVideoClick = onVideoClick,
        goPdfViewerScreen = goPdfViewer,
        goTestInstructionScreen = goTestInstruction,
        goSystemBack = goSystemBack
    )
}

/**
 * Also forwards goSolutionVideoViewerScreen, which takes three strings.
 */
@Composable
fun SolutionVideoViewerRoute(
    goInstructorScreen: (String) -> Unit = {},
    onVideoClick: (String, String) -> Unit = { _, _ -> },
    goSolutionVideoViewerScreen: (String, String, String) -> Unit = { _, _, _ -> },
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit = {}
) {
    SolutionVideoViewerScreen(
        goInstructorScreen = goInstructorScreen,
        onVideoClick = onVideoClick,
        goSolutionVideoViewerScreen = goSolutionVideoViewerScreen,
        goPdfViewerScreen = goPdfViewer,
        goTestInstructionScreen = goTestInstruction,
        goSystemBack = goSystemBack
    )
}

/**
 * Takes no goInstructorScreen callback.
 */
@Composable
fun OfflineVideoViewerRoute(
    onVideoClick: (String, String) -> Unit = { _, _ -> },
    goPdfViewer: (String, String) -> Unit = { _, _ -> },
    goTestInstruction: (String, String) -> Unit = { _, _ -> },
    goSystemBack: () -> Unit = {}
) {
    OfflineVideoViewerScreen(
        onVideoClick = onVideoClick,
        goPdfViewerScreen = goPdfViewer,
        goTestInstructionScreen = goTestInstruction,
        goSystemBack = goSystemBack
    )
}

/**
 * goSystemBack has no default, so every caller must pass it.
 */
@Composable
fun PdfViewerRoute(goSystemBack: () -> Unit) {
    PdfViewerScreen(goSystemBack = goSystemBack)
}
