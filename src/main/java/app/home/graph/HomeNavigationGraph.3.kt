package app.home.graph

import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import app.ui.coursedetails.CourseDetailScreen
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.VideoViewer
import app.navigation.NavRouter
import java.util.Locale

/**
 * Each helper wraps one NavRouter call with its route object, so the screen callbacks never build
 * routes themselves.
 */
object HomeNavigationGraph {

    private fun openPdfViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, PdfViewer(url = url, title = title))
    }

    private fun openVideoViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, VideoViewer(videoUrl = url, title = title))
    }

    private fun openTestInstruction(
        navController: NavController,
        testId: String,
        testName: String,
        courseId: String,
    ) {
        NavRouter.navigate(
            navController,
            TestInstruction(testId = testId, testName = testName, courseId = courseId),
        )
    }

    private fun openInstructor(navController: NavController, instructorId: String) {
        NavRouter.navigate(navController, Instructor(instructorId = instructorId))
    }

    /**
     * Every delivery route opened from here carries the fixed product "one"; only the delivery id
     * varies.
     */
    private fun openDeliveryRoute(navController: NavController, deliveryId: String) {
        NavRouter.navigate(navController, DeliveryRoute(screen = "one", argument = deliveryId))
    }

    /**
     * The payment type is normalised the same way as in openCourseDetail: null or "course" both
     * give "COURSE".
     */
    private fun openPayment(navController: NavController, itemId: String, amount: String, type: String?) {
        NavRouter.navigate(
            navController,
            Payment(
                itemId = itemId,
                amount = amount,
                paymentType = (type ?: "COURSE").uppercase(Locale.ROOT),
            ),
        )
    }

    private fun openCourseDetail(navController: NavController, itemId: String, type: String?) {
        // A null type falls back to "COURSE", and Locale.ROOT keeps the uppercasing the same on
        // every device locale, so "course" and null both become "COURSE". Unlike the other
        // helpers, this one goes through NavRouter.navigateDelayed.
        val courseType = (type ?: "COURSE").uppercase(Locale.ROOT)
        NavRouter.navigateDelayed(
            navController,
            CourseDetail(
                courseId = itemId,
                courseType = courseType,
            ),
        )
    }

    private fun openHtmlViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, HtmlViewer(url = url, title = title))
    }

    /**
     * The search type is passed through unchanged, with no default or uppercasing.
     */
    private fun openSearch(navController: NavController, query: String, type: String) {
        NavRouter.navigate(navController, Search(query = query, type = type))
    }

    /**
     * Both back handlers, navigateBack and navigateUp, go through popIfCompleted, so they behave
     * the same.
     */
    private fun navigateBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * The safe-call chain yields null when any step returns null, so CourseDetailScreen gets null
     * as well as true or false for the payment result.
     */
    @Composable
    private fun renderCourseDetailScreen(navController: NavController) {
        // Payment result stored in the saved state of the current back stack entry.
        val paymentResult: Boolean? = navController.currentBackStackEntry
            ?.savedStateHandle
            ?.get<Boolean>("paymentResult")

        CourseDetailScreen(
            paymentResult = paymentResult,
            onPdfViewer = { url, title -> openPdfViewer(navController, url, title) },
            onVideoViewer = { url, title -> openVideoViewer(navController, url, title) },
            onTestInstruction = { testId, testName, courseId ->
                openTestInstruction(navController, testId, testName, courseId)
            },
            onInstructor = { instructorId -> openInstructor(navController, instructorId) },
            onDeliveryRoute = { deliveryId -> openDeliveryRoute(navController, deliveryId) },
            onPayment = { itemId, amount, type -> openPayment(navController, itemId, amount, type) },
            onCourseDetail = { itemId, type -> openCourseDetail(navController, itemId, type) },
            onHtmlViewer = { url, title -> openHtmlViewer(navController, url, title) },
            onSearch = { query, type -> openSearch(navController, query, type) },
            onNavigateBack = { navigateBack(navController) },
        )
    }

    private fun navigateUp(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun openFullPhoto(navController: NavController, imagePath: String) {
        NavRouter.navigate(navController, FullPhoto(imagePath = imagePath))
    }

    private fun openChatVideo(navController: NavController, videoId: String) {
        NavRouter.navigate(navController, ChatVideo(videoId = videoId))
    }

    private fun openChatThread(navController: NavController, threadId: String, title: String) {
        NavRouter.navigate(navController, ChatThread(chatId = threadId, title = title))
    }
}
