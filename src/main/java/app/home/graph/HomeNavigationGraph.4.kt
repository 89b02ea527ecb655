package app.home.graph

import androidx.navigation.NavController
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.ui.platform.UriHandler
import com.selvario.chat.ChatController.ChatControllerHolder
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.HrDetail
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.LearnRoute
import com.selvario.home.navigation.PaymentRoute
import com.selvario.home.navigation.ProfileRoute
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.TestRoute
import app.navigation.NavRouter
import java.util.Locale

object HomeNavigationGraph {

    // Stores the chosen option in lower case and leaves the screen.
    private fun selectOption(navController: NavController, option: String) {
        val selection = ChatControllerHolder.selectedOption()
        // Locale.ROOT keeps the lower-casing independent of the device language. Under a Turkish
        // locale, "TITLE" would become "tıtle" with a dotless i. The value is stored before
        // popping, so it is already set when this screen leaves.
        selection.update(option.lowercase(Locale.ROOT))
        popIfCompleted(navController)
    }

    // Search
    private fun openSearch(navController: NavController) {
        NavRouter.navigate(navController, Search())
    }

    private fun openProfile(navController: NavController) {
        NavRouter.navigate(navController, ProfileRoute)
    }

    private fun openHrDetail(navController: NavController) {
        NavRouter.navigate(navController, HrDetail)
    }

    private fun openLeaderboard(navController: NavController) {
        NavRouter.navigate(navController, LeaderboardRoute)
    }

    private fun openLearnProgress(navController: NavController) {
        NavRouter.navigate(navController, LearnProgressRoute())
    }

    private fun openLearn(navController: NavController) {
        NavRouter.navigate(navController, LearnRoute)
    }

    private fun openInstructor(navController: NavController) {
        NavRouter.navigate(navController, InstructorRoute)
    }

    private fun openPayment(navController: NavController) {
        NavRouter.navigate(navController, PaymentRoute)
    }

    private fun openCourseDetail(navController: NavController, courseId: String, isPackage: Boolean) {
        // The flag is passed on as one of exactly two strings. For example, ("42", true) gives
        // CourseDetail("42", "PACKAGE") and ("42", false) gives CourseDetail("42", "COURSE").
        NavRouter.navigate(navController, CourseDetail(courseId, if (isPackage) "PACKAGE" else "COURSE"))
    }

    private fun openCategoryCourse(navController: NavController, categoryId: String, title: String) {
        NavRouter.navigate(navController, CategoryCourse(categoryId, title))
    }

    // Only navigates when a reel other than the current one is selected.
    private fun openReel(route: ReelsRoute, navController: NavController, reelId: String) {
        // The check is exact, case-sensitive string equality, so reopening the same reel never
        // stacks a duplicate entry.
        if (reelId != route.reelId) {
            NavRouter.navigate(navController, ReelsRoute(reelId))
        }
    }

    // Links that cannot be opened are ignored.
    private fun openLink(scope: AnimatedContentScope, uriHandler: UriHandler, url: String) {
        // Any exception thrown by openUri is caught and the failed Result is dropped, so callers
        // get no signal either way. scope is only the receiver and is not used by the call.
        scope.runCatching { uriHandler.openUri(url) }
    }

    private fun handleBack(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun openTest(navController: NavController) {
        NavRouter.navigate(navController, TestRoute)
    }

}
