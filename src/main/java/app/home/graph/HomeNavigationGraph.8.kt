package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.navigation.toRoute
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.VideoViewer
import app.navigation.NavRouter
import app.chat.ui.ChatVideoScreen
import app.search.ui.SearchScreen

// Destinations and navigation callbacks of the home graph for the results, learn,
// chat video, search, test, leaderboard and subjective test screens.
// popIfCompleted and goBackFromDeliveryAll are declared in the other parts of this object.
object HomeNavigationGraph {

    private fun popBackFromChatVideo(navController: NavController) { popIfCompleted(navController) }

    @Composable
    private fun ChatVideoDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only videoId is read from the ChatVideo arguments of this entry.
        val videoId = backStackEntry.toRoute<ChatVideo>().videoId
        ChatVideoScreen(
            videoId = videoId,
            onBack = { popBackFromChatVideo(navController) },
        )
    }

    private fun popBackFromCourseDetail(navController: NavController) { popIfCompleted(navController) }

    private fun navigateToVideoViewer(navController: NavController, videoId: String, title: String) {
        NavRouter.navigate(navController, VideoViewer(videoUrl = videoId, title = title))
    }

    private fun navigateToPdfViewer(navController: NavController, pdfId: String, title: String) {
        NavRouter.navigate(navController, PdfViewer(url = pdfId, title = title))
    }

    /**
     * Unlike the MCQ helpers, this forwards the caller's mode unchanged.
     */
    private fun navigateToTestInstruction(navController: NavController, testId: String, subject: String, mode: String) {
        NavRouter.navigate(navController, TestInstruction(testId = testId, courseId = subject, mode = mode))
    }

    private fun navigateToCourseDetail(navController: NavController, courseId: String, courseType: String?) {
        // A null courseType falls back to "COURSE"; any other value is uppercased with the
        // invariant locale, so "video" becomes "VIDEO".
        NavRouter.navigate(navController, CourseDetail(courseId = courseId, courseType = courseType?.uppercase() ?: "COURSE"))
    }

    @Composable
    private fun CourseDetailDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // This destination renders SearchScreen, and each result type (video, PDF, test, course)
        // opens its own route.
        SearchScreen(
            onBack = { popBackFromCourseDetail(navController) },
            onVideoClick = { videoId, title ->
                navigateToVideoViewer(navController, videoId, title)
            },
            onPdfClick = { pdfId, title ->
                navigateToPdfViewer(navController, pdfId, title)
            },
            onTestClick = { testId, subject, mode ->
                navigateToTestInstruction(navController, testId, subject, mode)
            },
            onCourseClick = { courseId, courseType ->
                navigateToCourseDetail(navController, courseId, courseType)
            },
        )
    }
}
