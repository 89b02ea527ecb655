package app.home.graph

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.elberel.ElbeRelScreen
import bw.v_2
import bw.y
import d.e_2
import router.navigateTo
import ui.viewers.PdfViewerRoute
import ui.viewers.SolutionVideoViewerRoute
import ui.viewers.VideoViewerRoute

/**
 * Hosts the PDF viewer, which is given only a back callback.
 */
@Composable
private fun homeActionButton(
    navController: y,
    animatedScope: e_2,
    backStackEntry: v_2,
) {
    PdfViewerRoute(
        onBackClick = remember(navController) {
            { navController.popIfCompleted() }
        },
    )
}


@Composable
private fun homeCourseButtons(
    navController: y,
    animatedScope: e_2,
    backStackEntry: v_2,
) {
    // Callbacks are remembered with navController as the key. They keep one identity across
    // recompositions and are rebuilt only when the controller changes.
    ElbeRelScreen(
        onCourseClick = remember(navController) {
            { categoryId: String, screenType: String? ->
                val sub = screenType?.uppercase() ?: "COURSE"
                // A null screenType falls back to "COURSE"; any other value is uppercased, so
                // "video" reaches CourseDetail as "VIDEO".
                navController.navigateTo(com.selvario.home.navigation.CourseDetail(categoryId, sub))
            }
        },
        onBackClick = remember(navController) { { navController.popIfCompleted() } }
    )
}

@Composable
private fun homeNavigationMenu(
    navController: y,
    animatedScope: e_2,
    backStackEntry: v_2,
) {
    // The trailing Unit makes each callback return Unit whatever navigateTo returns.
    VideoViewerRoute(
        onInstructorClick = remember(navController) {
            { instructorId: String -> navController.navigateTo(com.selvario.home.navigation.Instructor(instructorId)); Unit }
        },
        onVideoClick = remember(navController) {
            { videoUrl: String, title: String ->
                // Opening the viewer removes the current destination from the back stack
                navController.a(com.selvario.home.navigation.VideoViewer(title, videoUrl)) { entry ->
                    navController.i()
                        ?.e()
                        ?.e()
                        ?.let { id -> entry.a(id) { saved -> saved.a(true); } }
                }
            }
        },
        onPdfClick = remember(navController) {
            { pdfUrl: String, title: String -> navController.navigateTo(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
        },
        onTestInstructionClick = remember(navController) {
            { testId: String, categoryId: String, endDateTime: String ->
                navController.navigateTo(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId, endDateTime = endDateTime)); Unit
            }
        },
        onBackClick = remember(navController) { { navController.popIfCompleted() } }
    )
}

/**
 * Counterpart of homeNavigationMenu for SolutionVideoViewerRoute. It adds a solution-video
 * callback and uses the short-test instruction variant.
 */
@Composable
private fun homeSecondaryMenu(
    navController: y,
    animatedScope: e_2,
    backStackEntry: v_2,
) {
    // Both video callbacks repeat the builder block from homeNavigationMenu, so keep the three
    // copies in step. Short tests pass no endDateTime to TestInstruction.
    SolutionVideoViewerRoute(
        onInstructorClick = remember(navController) {
            { instructorId: String -> navController.navigateTo(com.selvario.home.navigation.Instructor(instructorId)); Unit }
        },
        onVideoClick = remember(navController) {
            { videoUrl: String, title: String ->
                navController.a(com.selvario.home.navigation.VideoViewer(title, videoUrl)) { entry ->
                    navController.i()
                        ?.e()
                        ?.e()
                        ?.let { id -> entry.a(id) { saved -> saved.a(true); } }
                }
            }
        },
        onSolutionVideoClick = remember(navController) {
            { questionId: String, solutionId: String, questionNumber: String ->
                navController.a(com.selvario.home.navigation.SolutionVideoViewer(questionId, solutionId, questionNumber)) { entry ->
                    navController.i()
                        ?.e()
                        ?.e()
                        ?.let { id -> entry.a(id) { saved -> saved.a(true); } }
                }
            }
        },
        onPdfClick = remember(navController) {
            { pdfUrl: String, title: String -> navController.navigateTo(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
        },
        onShortTestInstructionClick = remember(navController) {
            { testId: String, categoryId: String ->
                navController.navigateTo(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId)); Unit
            }
        },
        onBackClick = remember(navController) { { navController.popIfCompleted() } }
    )
}
