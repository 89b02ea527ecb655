@file:JvmName("HomeNavigationGraph")

package app.home.graph

import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.navigation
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
import com.selvario.home.navigation.HomeRoute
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
import features.featureGraph
import navigation.navigateTo
import java.util.Locale

fun NavGraphBuilder.setupHomeGraph(navController: NavController) {
    // The nested graph's route is NowPlayingRoute, and navigateToAuth pops up to that same route,
    // so both places must change together. HomeRoute is the first screen shown when this graph is
    // entered.
    navigation<NowPlayingRoute>(startDestination = HomeRoute) {
        homeDestinations(navController, this)
    }
    // The feature destinations are added next to the nested graph, not inside it, so they sit
    // outside the home graph's scope.
    featureGraph(navController)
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
    navController.navigateTo(InstructorRoute)
}

private fun openLeaderboard(navController: NavController) {
    navController.navigateTo(LeaderboardRoute)
}

private fun openPelleDor(
    navController: NavController,
    storeName: String,
    districtName: String,
    sectionName: String,
    sectionId: String,
) {
    navController.navigateTo(PelleDor(storeName, districtName, sectionName, sectionId))
}

private fun openSectionCategory(
    navController: NavController,
    sectionName: String
) {
    navController.navigateTo(SectionCategory(sectionName))
}

private fun openPolicies(navController: NavController, policyType: Int) {
    navController.navigateTo(Policies(policyType))
}

private fun openVideoViewer(navController: NavController, url: String, title: String) {
    navController.navigateTo(VideoViewer(url, title))
}

private fun openCourses(navController: NavController) {
    navController.navigateTo(CourseRoute)
}

private fun openCourseDetail(
    navController: NavController,
    courseId: String,
    courseType: String?
) {
    // Locale.ROOT keeps the case change the same on every device; under a Turkish locale, "i"
    // would otherwise become a dotted capital I. A null type defaults to "COURSE", and "video"
    // becomes "VIDEO".
    navController.navigateTo(CourseDetail(courseId, courseType?.uppercase(Locale.ROOT) ?: "COURSE"))
}

private fun openPdfViewer(navController: NavController, url: String, title: String) {
    navController.navigateTo(PdfViewer(url, title))
}

private fun openCategoryCourse(
    navController: NavController,
    sectionId: String,
    sectionName: String
) {
    navController.navigateTo(CategoryCourse(sectionId, sectionName))
}

private fun openNoticeList(
    navController: NavController,
    deptId: String
) {
    navController.navigateTo(NoticeList(deptId))
}

private fun openFullPhoto(navController: NavController, imageB64: String) {
    navController.navigateTo(FullPhoto(imageB64))
}

private fun openTestInstruction(
    navController: NavController,
    testId: String,
    attemptId: String,
    courseId: String,
) {
    navController.navigateTo(TestInstruction(testId, attemptId, courseId))
}

private fun openSearch(
    navController: NavController,
) {
    navController.navigateTo(Search())
}

private fun openChatThread(navController: NavController, type: String, chatId: String) {
    navController.navigateTo(ChatThread(type, chatId))
}

private fun openChat(navController: NavController) {
    navController.navigateTo(ChatRoute)
}

private fun openLearn(navController: NavController) {
    navController.navigateTo(LearnRoute)
}

private fun openLearnProgress(navController: NavController) {
    navController.navigateTo(LearnProgressRoute())
}

private fun openReels(navController: NavController, courseId: String) {
    navController.navigateTo(ReelsRoute(courseId))
}

private fun openReelsWithId(
    navController: NavController,
    courseId: String,
    reelId: String?
) {
    navController.navigateTo(ReelsRoute(courseId, reelId))
}

private fun openTests(navController: NavController) {
    navController.navigateTo(TestRoute)
}

private fun openPayments(navController: NavController) {
    navController.navigateTo(PaymentRoute)
}

// Without an id the delivery list opens, otherwise the single delivery.
private fun openDelivery(navController: NavController, deliveryId: String?) {
    // For example, null gives ("list", null) and "42" gives ("one", "42"). The mode depends only
    // on whether the id is null, so an empty id still opens "one".
    navController.navigateTo(DeliveryRoute(if (deliveryId == null) "list" else "one", deliveryId))
}

private fun openAttendance(navController: NavController, type: String, staffId: String?) {
    navController.navigateTo(AttendanceRoute(type, staffId))
}

private fun openHr(navController: NavController, type: String, staffId: String?) {
    navController.navigateTo(HrRoute(type, staffId))
}

private fun openPayroll(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigateTo(PayrollRoute(type, staffId))
}

private fun openAccounts(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigateTo(AccountsRoute(type, staffId))
}

private fun openWallet(navController: NavController) {
    navController.navigateTo(WalletRoute)
}

private fun openAudioBook(navController: NavController, courseId: String) {
    navController.navigateTo(AudioBookRoute(courseId))
}

private fun openAudioList(navController: NavController, courseId: String, folderId: String) {
    navController.navigateTo(AudioListRoute(courseId, folderId))
}

private fun openStaff(
    navController: NavController,
    type: String,
    storeId: String?,
    deptId: String?,
) {
    navController.navigateTo(StaffRoute(type, storeId, deptId))
}

private fun openProfile(navController: NavController) {
    navController.navigateTo(ProfileRoute)
}
