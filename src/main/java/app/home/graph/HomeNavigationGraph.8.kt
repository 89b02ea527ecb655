package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import androidx.navigation.toRoute
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.SubjectiveTestTaking
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.TestScore
import com.selvario.home.navigation.TestTaking
import com.selvario.home.navigation.VideoViewer
import app.navigation.NavRouter
import app.chat.ui.ChatVideoScreen
import app.learn.LearnHistoryScreen
import app.learn.LearnProgressScreen
import app.results.MyResultsScreen
import app.search.ui.SearchScreen

// Destinations and navigation callbacks of the home graph for the results, learn,
// chat video, search, test, leaderboard and subjective test screens.
// popIfCompleted and goBackFromDeliveryAll are declared in the other parts of this object.
object HomeNavigationGraph {

    private fun navigateToTestScore(navController: NavController, testId: String, attemptId: String, title: String) {
        NavRouter.navigate(navController, TestScore(testId = testId, attemptId = attemptId, title = title))
    }

    private fun openLearnProgress(navController: NavController) {
        NavRouter.navigate(navController, LearnProgressRoute())
    }

    @Composable
    private fun TestScoreDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Back goes through goBackFromDeliveryAll here, while every other destination in this
        // object pops through popIfCompleted.
        MyResultsScreen(
            onBack = { goBackFromDeliveryAll(navController) },
            onNavigateToTestScore = { testId, attemptId, title ->
                navigateToTestScore(navController, testId, attemptId, title)
            },
            onNavigateToLearnProgress = { openLearnProgress(navController) },
        )
    }

    /**
     * The back handlers below all delegate to popIfCompleted, so a change there affects each of
     * these screens at once.
     */
    private fun popBackFromMcqInstruction(navController: NavController) { popIfCompleted(navController) }

    private fun navigateToMcqInstruction(navController: NavController, testId: String, subject: String) {
        // The mode is always "MCQ" here, and the subject value is sent as the route's courseId.
        NavRouter.navigate(navController, TestInstruction(testId = testId, courseId = subject, mode = "MCQ"))
    }

    @Composable
    private fun McqInstructionDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        LearnHistoryScreen(
            onBack = { popBackFromMcqInstruction(navController) },
            onNavigateToMcqInstruction = { testId, subject ->
                navigateToMcqInstruction(navController, testId, subject)
            },
        )
    }

    private fun popBackFromLearnProgress(navController: NavController) { popIfCompleted(navController) }

    private fun navigateToMcqTest(navController: NavController, testId: String, subject: String) {
        NavRouter.navigate(navController, TestInstruction(testId = testId, courseId = subject, mode = "MCQ"))
    }

    @Composable
    private fun LearnProgressDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The arguments come from this back stack entry. Since openLearnProgress builds
        // LearnProgressRoute with its defaults, courseId then holds the default value.
        val route = backStackEntry.toRoute<LearnProgressRoute>()
        LearnProgressScreen(
            onBack = { popBackFromLearnProgress(navController) },
            onNavigateToMcqInstruction = { testId, subject ->
                navigateToMcqTest(navController, testId, subject)
            },
            courseId = route.courseId,
        )
    }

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
    private fun configureRouteOptions(options: PopUpToBuilder) { options.saveState = true }

    /**
     * This turns on state saving and restoring and makes the TestInstruction route launch
     * single-top.
     */
    private fun configureMcqRoute(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
        builder.restoreState = true
        builder.popUpTo<TestInstruction> { configureRouteOptions(this) }
    }

    private fun navigateToTestTaking(navController: NavController, testId: String, subject: String, flag: Boolean) {
        // This calls navController directly instead of NavRouter because the builder lambda is
        // needed to apply configureMcqRoute.
        navController.navigate(
            TestTaking(testId = testId, subject = subject),
        ) { configureMcqRoute(this) }
    }

    private fun navigateToTestScoreResult(navController: NavController, testId: String, passed: Boolean, score: String?, remarks: String?) {
        NavRouter.navigate(navController, TestScore(testId = testId, attemptId = score, title = remarks))
    }

    private fun navigateToLeaderboard(navController: NavController, courseId: String, period: String) {
        NavRouter.navigate(navController, Leaderboard(courseId = courseId, period = period))
    }

    private fun configureSubjectiveOptions(options: PopUpToBuilder) { options.saveState = true }

    /**
     * This has the same steps as configureMcqRoute, but it is a separate function, so editing one
     * leaves the other unchanged.
     */
    private fun configureSubjectiveRoute(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
        builder.restoreState = true
        builder.popUpTo<TestInstruction> { configureSubjectiveOptions(this) }
    }

    private fun navigateToSubjectiveTest(navController: NavController, testId: String) {
        // Like navigateToTestTaking, this goes through navController directly so that
        // configureSubjectiveRoute can be applied.
        navController.navigate(
            SubjectiveTestTaking(testId = testId),
        ) { configureSubjectiveRoute(this) }
    }

    private fun popBackStackEntry(navController: NavController) { popIfCompleted(navController) }
}
