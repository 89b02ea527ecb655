package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.home.navigation.AnswerDetail
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.SolutionVideoViewer
import app.navigation.NavRouter
import pelledor.ui.PelleDorScreen
import app.testscore.TestScoreScreen

private fun openLeaderboard(navController: NavController, testId: String, scheduleId: String) {
    NavRouter.navigate(navController, Leaderboard(testId, scheduleId))
}

private fun openSolutionVideo2(navController: NavController, testId: String, scheduleId: String, questionId: String) {
    NavRouter.navigate(navController, SolutionVideoViewer(testId, scheduleId, questionId))
}

private fun openAnswerDetail(navController: NavController, testId: String, attemptNo: Int) {
    NavRouter.navigate(navController, AnswerDetail(testId, attemptNo))
}

private fun closeHome(navController: NavController) {
    popIfCompleted(navController)
}

@Composable
private fun TestScoreDestination(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // Each callback is keyed on navController alone, so it is rebuilt only when the controller
    // instance changes. The test and schedule ids arrive per call, not through capture.
    val onLeaderboard = remember(navController) {
        { testId: String, scheduleId: String -> openLeaderboard(navController, testId, scheduleId) }
    }
    val onSolutionVideo = remember(navController) {
        { testId: String, scheduleId: String, questionId: String -> openSolutionVideo2(navController, testId, scheduleId, questionId) }
    }
    val onAnswerDetail = remember(navController) {
        { testId: String, attemptNo: Int -> openAnswerDetail(navController, testId, attemptNo) }
    }
    val onClose = remember(navController) {
        { closeHome(navController) }
    }
    TestScoreScreen(
        onLeaderboard = onLeaderboard,
        onSolutionVideo = onSolutionVideo,
        onAnswerDetail = onAnswerDetail,
        onClose = onClose,
    )
}

private fun openCourseDetail2(navController: NavController, scheduleId: String, courseType: String?) {
    // A null type falls back to "COURSE" and any other value is upper-cased, so "video" becomes
    // "VIDEO". Kotlin's uppercase() ignores the device locale, so the result is the same on every
    // device.
    val normalizedType = courseType?.uppercase() ?: "COURSE"
    NavRouter.navigate(navController, CourseDetail(scheduleId, normalizedType))
}

private fun collapseCard(navController: NavController) {
    popIfCompleted(navController)
}

@Composable
private fun PelleDorDestination(
    navController: NavController,
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
) {
    // courseType may be null here. Normalisation happens inside openCourseDetail2, not in the
    // screen.
    val onCourseClick = remember(navController) {
        { scheduleId: String, courseType: String? -> openCourseDetail2(navController, scheduleId, courseType) }
    }
    val onCollapse = remember(navController) {
        { collapseCard(navController) }
    }
    PelleDorScreen(
        onCourseClick = onCourseClick,
        onCollapse = onCollapse,
    )
}

private fun openCourseDetailWithType(navController: NavController, batchScheduleId: String, subjectType: String?) {
    // This must normalise the same way as openCourseDetail2, so that both entry points build an
    // identical CourseDetail for the same schedule and type.
    val normalizedType = subjectType?.uppercase() ?: "COURSE"
    NavRouter.navigate(navController, CourseDetail(batchScheduleId, normalizedType))
}

private fun refreshHome(navController: NavController) {
    popIfCompleted(navController)
}
