package app.home.graph

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.selvario.auth.navigation.AuthGraph
import com.selvario.home.navigation.AccountsRoute
import com.selvario.home.navigation.AttendanceRoute
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.AudioListRoute
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.ChatRoute
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.CourseRoute
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HrRoute
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.LearnRoute
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.NowPlayingRoute
import com.selvario.home.navigation.PaymentRoute
import com.selvario.home.navigation.PayrollRoute
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Policies
import com.selvario.home.navigation.ProfileRoute
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.SectionCategory
import com.selvario.home.navigation.PelleDor
import com.selvario.home.navigation.StaffRoute
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.TestRoute
import com.selvario.home.navigation.VideoViewer
import com.selvario.home.navigation.WalletRoute
import java.util.Locale

// Registers the app's destination routes on the navigation graph: each registration carries its
// screen content, argument map, deep links and optional transitions.
object HomeNavigationGraph {
    /**
     * Every destination receives the same navController passed in here, so any screen can navigate
     * to any other registered route. Only CourseDetail and ReelsRoute carry deep links.
     *
     * A registration comes in here once its screen is in the build; the ones still waiting for
     * their screens stand in HomeNavigationGraph.12.kt in the same order.
     */
    fun homeDestinations(navController: NavController, navGraph: NavGraphBuilder) {
    }
}

// Slides in from the full width while fading in.
private val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideInHorizontally(tween(320)) { it }
        .plus(fadeIn(tween(200)))
}

// Slides out by the full width while fading out.
private val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutHorizontally(tween(280)) { it }
        .plus(fadeOut(tween(200)))
}

// Pops the back stack only while the current entry is resumed.
fun popIfCompleted(navController: NavController) {
    // A missing current entry reads as null, which never equals RESUMED, so nothing is popped.
    // Right after a pop, the entry underneath has not yet reached RESUMED, so a repeated call in
    // quick succession, such as a double tap on back, removes only one entry.
    if (navController.currentBackStackEntry?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
        navController.popBackStack()
    }
}

// Leaves the home graph entirely and opens the auth graph.
private fun navigateToAuth(navController: NavController) {
    navController.navigate(AuthGraph) {
        // With inclusive set, NowPlayingRoute and everything above it are removed, so pressing
        // back from auth cannot return to a home screen.
        popUpTo(NowPlayingRoute) {
            inclusive = true
        }
    }
}

private fun openInstructor(navController: NavController) {
    navController.navigate(InstructorRoute)
}

private fun openLeaderboard(navController: NavController) {
    navController.navigate(LeaderboardRoute)
}

private fun openPelleDor(
    navController: NavController,
    storeName: String,
    districtName: String,
    sectionName: String,
    sectionId: String,
) {
    navController.navigate(PelleDor(storeName, districtName, sectionName, sectionId))
}

private fun openSectionCategory(
    navController: NavController,
    sectionName: String
) {
    navController.navigate(SectionCategory(sectionName))
}

private fun openPolicies(navController: NavController, policyType: Int) {
    navController.navigate(Policies(policyType))
}

private fun openVideoViewer2(navController: NavController, url: String, title: String) {
    navController.navigate(VideoViewer(url, title))
}

private fun openCourses(navController: NavController) {
    navController.navigate(CourseRoute)
}

private fun openCourseDetail3(
    navController: NavController,
    courseId: String,
    courseType: String?
) {
    // Locale.ROOT keeps the case change the same on every device; under a Turkish locale, "i"
    // would otherwise become a dotted capital I. A null type defaults to "COURSE", and "video"
    // becomes "VIDEO".
    navController.navigate(CourseDetail(courseId, courseType?.uppercase(Locale.ROOT) ?: "COURSE"))
}

private fun openPdfViewer2(navController: NavController, url: String, title: String) {
    navController.navigate(PdfViewer(url, title))
}

private fun openCategoryCourse(
    navController: NavController,
    sectionId: String,
    sectionName: String
) {
    navController.navigate(CategoryCourse(sectionId, sectionName))
}

private fun openNoticeList(
    navController: NavController,
    deptId: String
) {
    navController.navigate(NoticeList(deptId))
}

private fun openFullPhoto(navController: NavController, imageB64: String) {
    navController.navigate(FullPhoto(imageB64))
}

private fun openTestInstruction(
    navController: NavController,
    testId: String,
    testName: String,
    courseId: String,
) {
    navController.navigate(TestInstruction(testId = testId, testName = testName, courseId = courseId))
}

private fun openSearch(
    navController: NavController,
) {
    navController.navigate(Search())
}

private fun openChatThread(navController: NavController, chatId: String, title: String) {
    navController.navigate(ChatThread(chatId, title))
}

private fun openChat(navController: NavController) {
    navController.navigate(ChatRoute)
}

private fun openLearn(navController: NavController) {
    navController.navigate(LearnRoute)
}

private fun openLearnProgress(navController: NavController) {
    navController.navigate(LearnProgressRoute())
}

private fun openReels(navController: NavController, courseId: String) {
    navController.navigate(ReelsRoute(contentFeed = courseId))
}

private fun openReelsWithId(
    navController: NavController,
    courseId: String,
    reelId: String?
) {
    navController.navigate(ReelsRoute(reelId = reelId, contentFeed = courseId))
}

private fun openTests(navController: NavController) {
    navController.navigate(TestRoute)
}

private fun openPayments(navController: NavController) {
    navController.navigate(PaymentRoute)
}

// Without an id the delivery list opens, otherwise the single delivery.
private fun openDelivery(navController: NavController, deliveryId: String?) {
    // For example, null gives ("list", null) and "42" gives ("one", "42"). The mode depends only
    // on whether the id is null, so an empty id still opens "one".
    navController.navigate(DeliveryRoute(if (deliveryId == null) "list" else "one", deliveryId))
}

private fun openAttendance(navController: NavController, type: String, staffId: String?) {
    navController.navigate(AttendanceRoute(type, staffId))
}

private fun openHr(navController: NavController, type: String, staffId: String?) {
    navController.navigate(HrRoute(type, staffId))
}

private fun openPayroll(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigate(PayrollRoute(type, staffId))
}

private fun openAccounts(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigate(AccountsRoute(type, staffId))
}

private fun openWallet(navController: NavController) {
    navController.navigate(WalletRoute)
}

private fun openAudioBook(navController: NavController, courseId: String) {
    navController.navigate(AudioBookRoute(courseId))
}

private fun openAudioList(navController: NavController, courseId: String, folderId: String) {
    navController.navigate(AudioListRoute(courseId, folderId))
}

private fun openStaff(
    navController: NavController,
    type: String,
    storeId: String?,
    deptId: String?,
) {
    navController.navigate(StaffRoute(type, storeId, deptId))
}

private fun openProfile(navController: NavController) {
    navController.navigate(ProfileRoute)
}
