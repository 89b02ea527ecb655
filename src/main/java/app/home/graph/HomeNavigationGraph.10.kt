package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.elberel.ElbeRelScreen
import ui.viewers.PdfViewerRoute
import ui.viewers.SolutionVideoViewerRoute
import ui.viewers.VideoViewerRoute

/**
 * Hosts the PDF viewer, which is given only a back callback.
 */
@Composable
private fun homeActionButton(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    PdfViewerRoute(
        onBackClick = remember(navController) {
            { popIfCompleted(navController) }
        },
    )
}


@Composable
private fun homeCourseButtons(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Callbacks are remembered with navController as the key. They keep one identity across
    // recompositions and are rebuilt only when the controller changes.
    ElbeRelScreen(
        onCourseClick = remember(navController) {
            { categoryId: String, screenType: String? ->
                val sub = screenType?.uppercase() ?: "COURSE"
                // A null screenType falls back to "COURSE"; any other value is uppercased, so
                // "video" reaches CourseDetail as "VIDEO".
                navController.navigate(com.selvario.home.navigation.CourseDetail(categoryId, sub))
            }
        },
        onBackClick = remember(navController) { { popIfCompleted(navController) } }
    )
}

@Composable
private fun homeNavigationMenu(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // The trailing Unit makes each callback return Unit whatever navigate returns.
    VideoViewerRoute(
        onInstructorClick = remember(navController) {
            { instructorId: String -> navController.navigate(com.selvario.home.navigation.Instructor(instructorId)); Unit }
        },
        onVideoClick = remember(navController) {
            { videoUrl: String, title: String ->
                // Opening the viewer removes the current destination from the back stack
                navController.navigate(com.selvario.home.navigation.VideoViewer(videoUrl = videoUrl, title = title)) {
                    navController.currentBackStackEntry
                        ?.destination
                        ?.route
                        ?.let { route -> popUpTo(route) { inclusive = true } }
                }
            }
        },
        onPdfClick = remember(navController) {
            { pdfUrl: String, title: String -> navController.navigate(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
        },
        onTestInstructionClick = remember(navController) {
            { testId: String, categoryId: String, endDateTime: String ->
                navController.navigate(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId, endDateTime = endDateTime)); Unit
            }
        },
        onBackClick = remember(navController) { { popIfCompleted(navController) } }
    )
}

/**
 * Counterpart of homeNavigationMenu for SolutionVideoViewerRoute. It adds a solution-video
 * callback and uses the short-test instruction variant.
 */
@Composable
private fun homeSecondaryMenu(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Both video callbacks repeat the builder block from homeNavigationMenu, so keep the three
    // copies in step. Short tests pass no endDateTime to TestInstruction.
    SolutionVideoViewerRoute(
        onInstructorClick = remember(navController) {
            { instructorId: String -> navController.navigate(com.selvario.home.navigation.Instructor(instructorId)); Unit }
        },
        onVideoClick = remember(navController) {
            { videoUrl: String, title: String ->
                navController.navigate(com.selvario.home.navigation.VideoViewer(videoUrl = videoUrl, title = title)) {
                    navController.currentBackStackEntry
                        ?.destination
                        ?.route
                        ?.let { route -> popUpTo(route) { inclusive = true } }
                }
            }
        },
        onSolutionVideoClick = remember(navController) {
            { questionId: String, solutionId: String, questionNumber: String ->
                navController.navigate(com.selvario.home.navigation.SolutionVideoViewer(questionId, solutionId, questionNumber)) {
                    navController.currentBackStackEntry
                        ?.destination
                        ?.route
                        ?.let { route -> popUpTo(route) { inclusive = true } }
                }
            }
        },
        onPdfClick = remember(navController) {
            { pdfUrl: String, title: String -> navController.navigate(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
        },
        onShortTestInstructionClick = remember(navController) {
            { testId: String, categoryId: String ->
                navController.navigate(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId)); Unit
            }
        },
        onBackClick = remember(navController) { { popIfCompleted(navController) } }
    )
}
