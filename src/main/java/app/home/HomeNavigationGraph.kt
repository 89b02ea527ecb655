/*
 * Declares the home area's navigation: a nested graph under CommentSort that starts at HomeRoute
 * and maps each typed route to its screen. Screens only get callbacks, and each callback turns a
 * user action into a navigate, a guarded pop or a result written into a back stack entry's
 * savedStateHandle. CourseDetail and Payment share the "paymentResult" key, so Payment must be
 * opened on top of the course screen that reads the result. Test routes pop the screen that
 * launched them, which keeps the stack linear as a user goes from instructions to test to score.
 * featureGraph is added beside the nested graph.
 */
package app.home

import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.navigation
import app.test.answerdetail.AnswerDetailScreen
import categorycourse.CategoryCourseScreen
import com.selvario.auth.navigation.AuthGraphRoute
import com.selvario.home.navigation.AnswerDetail
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.CommentSort
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.Downloads
import com.selvario.home.navigation.EsewaPaymentFlow
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.NoInternetVideoViewer
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PdfAnnotation
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Policies
import com.selvario.home.navigation.Profile
import com.selvario.home.navigation.SectionCategory
import com.selvario.home.navigation.PelleDor
import com.selvario.home.navigation.Settings
import com.selvario.home.navigation.SolutionVideoViewer
import com.selvario.home.navigation.SubjectiveTestTaking
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.TestScore
import com.selvario.home.navigation.TestTaking
import com.selvario.home.navigation.VideoViewer
import app.coursedetails.CourseDetailScreen
import app.downloads.ui.DownloadsScreen
import feature.featureGraph
import htmlviewer.HtmlViewerScreen
import app.instructor.InstructorScreen
import app.leaderboard.ui.LeaderboardScreen
import navhelpers.safeNavigate
import navhelpers.throttledNavigate
import app.ui.notice.NoticeListScreen
import payment2.PaymentScreen
import app.pdfannotation.ui.PdfAnnotationScreen
import app.pdfviewer.PdfViewerScreen
import fullphoto.FullPhotoScreen
import policies.PoliciesScreen
import profile.ProfileScreen
import app.sectioncategory.SectionCategoryScreen
import app.home.pelledor.PelleDorScreen
import settings.SettingsScreen
import ui.testinstruction.TestInstructionScreen
import ui.test.score.TestScoreScreen
import testtaking.SubjectiveTestTakingScreen
import testtaking.TestTakingScreen
import video.NoInternetVideoViewerScreen
import app.videoviewer.SolutionVideoViewerScreen
import app.videoviewer.VideoViewerScreen

/**
 * Call this inside a NavHost builder. navController has to be the same controller that hosts the
 * graph, because every lambda below reads or changes its back stack when the callback fires, not
 * when the graph is built.
 */
fun NavGraphBuilder.homeGraph(navController: NavController) {
    // The nested graph is registered under CommentSort. Other routes can therefore pop the whole
    // home area in one step by naming CommentSort, as logout does.
    navigation<CommentSort>(startDestination = HomeRoute) {
        composable<HomeRoute> {
            // Course-opening callbacks here and below normalize the type: "video" becomes "VIDEO",
            // and null falls back to "COURSE", so CourseDetail never gets a null type.
            HomeScreen(
                onLogout = {
                    navController.navigate(AuthGraphRoute) {
                        // Popping CommentSort inclusive takes HomeRoute and every screen above it
                        // off the stack, so pressing back from AuthGraphRoute cannot reopen a home
                        // screen.
                        popUpTo(CommentSort) { inclusive = true }
                    }
                },
                onDownloadsClick = { navController.safeNavigate(Downloads) },
                onProfileClick = { navController.safeNavigate(Profile) },
                onPelleDorClick = { id, name, type, category ->
                    navController.safeNavigate(PelleDor(id, name, type, category))
                },
                onSectionCategoryClick = { id -> navController.safeNavigate(SectionCategory(id)) },
                onPolicyClick = { policyType -> navController.safeNavigate(Policies(policyType)) },
                onVideoClick = { first, second -> navController.safeNavigate(VideoViewer(first, second)) },
                onSettingsClick = { navController.safeNavigate(Settings) },
                onCourseClick = { courseId, type ->
                    navController.safeNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onPdfClick = { url, title -> navController.safeNavigate(PdfViewer(url, title)) },
                onCategoryCourseClick = { id, name -> navController.safeNavigate(CategoryCourse(id, name)) },
                onNoticeClick = { id -> navController.safeNavigate(NoticeList(id)) },
                onPhotoClick = { url -> navController.safeNavigate(FullPhoto(url)) },
                onTestClick = { testId, title, courseId ->
                    navController.safeNavigate(TestInstruction(testId, title, courseId))
                },
            )
        }

        // The deep link builds CourseDetail from its basePath plus the route's serializable
        // fields, so the route's argument names are part of the link format.
        composable<CourseDetail>(
            deepLinks = listOf(navDeepLink<CourseDetail>(basePath = "https://admin.learning.example/course")),
        ) {
            // Result written back by the payment screen
            val paymentResult = navController.currentBackStackEntry?.savedStateHandle?.get<Boolean>("paymentResult")
            // paymentResult stays null until Payment's onPaymentResult writes it into this entry's
            // handle and pops back. It is read with a plain get, so a new value shows up only when
            // this destination recomposes. Nothing here removes the key after it is read. Opening
            // another course from this screen uses throttledNavigate instead of safeNavigate.
            CourseDetailScreen(
                paymentResult = paymentResult,
                onPdfClick = { url, title -> navController.safeNavigate(PdfViewer(url, title)) },
                onVideoClick = { first, second -> navController.safeNavigate(VideoViewer(first, second)) },
                onTestClick = { testId, title, courseId ->
                    navController.safeNavigate(TestInstruction(testId, title, courseId))
                },
                onInstructorClick = { id -> navController.safeNavigate(Instructor(id)) },
                onBuyClick = { id, name, type ->
                    navController.safeNavigate(Payment(id, name, type?.uppercase() ?: "COURSE"))
                },
                onCourseClick = { courseId, type ->
                    navController.throttledNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onHtmlClick = { first, second -> navController.safeNavigate(HtmlViewer(first, second)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // The third argument of onStartTest and the second of onViewResult are ignored. TestTaking
        // receives only testId and title.
        composable<TestInstruction> {
            TestInstructionScreen(
                onStartTest = { testId, title, _ ->
                    navController.navigate(TestTaking(testId, title)) {
                        // With popUpTo<TestInstruction> inclusive, the instruction entry is
                        // replaced by the test. Pressing back from the test then returns to
                        // whatever opened the instructions. launchSingleTop stops a second
                        // TestTaking from being stacked on top of one that is already showing.
                        launchSingleTop = true
                        restoreState = true
                        popUpTo<TestInstruction> { inclusive = true }
                    }
                },
                onViewResult = { testId, _, attemptId, title ->
                    navController.safeNavigate(TestScore(testId, attemptId, title))
                },
                onLeaderboardClick = { first, second -> navController.safeNavigate(Leaderboard(first, second)) },
                onStartSubjectiveTest = { testId ->
                    navController.navigate(SubjectiveTestTaking(testId)) {
                        // Uses the same replacement as the objective test, so pressing back from
                        // SubjectiveTestTaking skips the instruction screen.
                        launchSingleTop = true
                        restoreState = true
                        popUpTo<TestInstruction> { inclusive = true }
                    }
                },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        composable<TestTaking> {
            TestTakingScreen(
                onSubmit = { testId, attemptId, title ->
                    navController.navigate(TestScore(testId, attemptId, title)) {
                        // Submitting removes the TestTaking entry, so pressing back from TestScore
                        // cannot reopen a test that has already been submitted. Flow example: Home
                        // → TestInstruction → TestTaking → TestScore leaves the stack as Home →
                        // TestScore.
                        launchSingleTop = true
                        restoreState = true
                        popUpTo<TestTaking> { inclusive = true }
                    }
                },
                onPhotoClick = { url -> navController.safeNavigate(FullPhoto(url)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // This screen and the other one-line screens below only leave through
        // popBackStackIfResumed, so repeated back taps cannot pop more than one entry while a
        // transition is running.
        composable<HtmlViewer> {
            HtmlViewerScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<FullPhoto> {
            FullPhotoScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<Settings> {
            SettingsScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<Payment> {
            val handle = navController.currentBackStackEntry?.savedStateHandle
            // The eSewa values are read from Payment's own entry, so they appear only after some
            // destination writes these keys into this entry's handle. Each one is null until that
            // happens, and PaymentScreen receives them as nullable.
            val esewaSuccess = navController.currentBackStackEntry?.savedStateHandle?.get<Boolean>("esewaSuccess")
            val esewaReferenceId =
                navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaReferenceId")
            val esewaAmount = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaAmount")
            val esewaDate = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaDate")
            // onPaymentResult writes to previousBackStackEntry before popping. Once Payment is
            // popped, the previous entry is no longer the course screen, so doing these in the
            // other order would put the result in the wrong place. If Payment is not resumed, the
            // result is still written but the pop is skipped.
            PaymentScreen(
                esewaSuccess = esewaSuccess,
                esewaReferenceId = esewaReferenceId,
                esewaAmount = esewaAmount,
                esewaDate = esewaDate,
                onEsewaPay = { id, name, isCourse, amount, totalAmount, transactionId, productCode, signature ->
                    navController.safeNavigate(
                        EsewaPaymentFlow(id, name, isCourse, amount, totalAmount, transactionId, productCode, signature),
                    )
                },
                onPaymentResult = { success ->
                    // Hand the result back to the screen that opened the payment
                    navController.previousBackStackEntry?.savedStateHandle?.set("paymentResult", success)
                    navController.popBackStackIfResumed()
                },
            )
        }

        // Opens from Home, CourseDetail, the video viewers and Downloads, and all of them pass the
        // same url and title pair.
        composable<PdfViewer> {
            PdfViewerScreen(onBack = { navController.popBackStackIfResumed() })
        }

        // Course cards here apply the same type rule as Home, with null becoming "COURSE".
        composable<CategoryCourse> {
            CategoryCourseScreen(
                onCourseClick = { courseId, type ->
                    navController.safeNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // onVideoClick passes its arguments to VideoViewer in swapped order, second then first.
        // The popUpTo lambda runs inside the navigate builder, before the new entry exists. At
        // that moment currentBackStackEntry is still the old player, and popping its route
        // inclusive swaps one player for the next. When the route is null, no popUpTo is set and
        // the new player stacks.
        composable<VideoViewer> {
            VideoViewerScreen(
                onInstructorClick = { id -> navController.safeNavigate(Instructor(id)) },
                onVideoClick = { first, second ->
                    navController.navigate(VideoViewer(second, first)) {
                        // Replace the current player instead of stacking another one
                        navController.currentBackStackEntry?.destination?.route?.let { route ->
                            popUpTo(route) { inclusive = true }
                        }
                    }
                },
                onPdfClick = { url, title -> navController.safeNavigate(PdfViewer(url, title)) },
                onTestClick = { testId, title, courseId ->
                    navController.safeNavigate(TestInstruction(testId, title, courseId))
                },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // The onTestClick here builds TestInstruction from two arguments, where the other screens
        // pass three.
        composable<SolutionVideoViewer> {
            SolutionVideoViewerScreen(
                onInstructorClick = { id -> navController.safeNavigate(Instructor(id)) },
                onVideoClick = { first, second ->
                    navController.navigate(VideoViewer(second, first)) {
                        // Opening a regular video replaces this solution player, so pressing back
                        // goes to the screen under it, usually TestScore.
                        navController.currentBackStackEntry?.destination?.route?.let { route ->
                            popUpTo(route) { inclusive = true }
                        }
                    }
                },
                onSolutionVideoClick = { first, second, third ->
                    navController.navigate(SolutionVideoViewer(first, second, third)) {
                        // Switching solutions replaces the current SolutionVideoViewer the same
                        // way, and all three arguments keep their order.
                        navController.currentBackStackEntry?.destination?.route?.let { route ->
                            popUpTo(route) { inclusive = true }
                        }
                    }
                },
                onPdfClick = { url, title -> navController.safeNavigate(PdfViewer(url, title)) },
                onTestClick = { testId, title -> navController.safeNavigate(TestInstruction(testId, title)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Downloads calls navigate and navigateUp directly and skips safeNavigate and the resumed
        // check. The video callback swaps its arguments when it builds NoInternetVideoViewer.
        composable<Downloads> {
            DownloadsScreen(
                onVideoClick = { first, second -> navController.navigate(NoInternetVideoViewer(second, first)) },
                onPdfClick = { url, title -> navController.navigate(PdfViewer(url, title)) },
                onBack = { navController.navigateUp() },
            )
        }

        // From here a user can open the leaderboard, solution videos or one answer by id and
        // index. Each of these stacks on top of the score, so pressing back returns to it.
        composable<TestScore> {
            TestScoreScreen(
                onLeaderboardClick = { first, second -> navController.safeNavigate(Leaderboard(first, second)) },
                onSolutionVideoClick = { first, second, third ->
                    navController.safeNavigate(SolutionVideoViewer(first, second, third))
                },
                onAnswerClick = { id, index -> navController.safeNavigate(AnswerDetail(id, index)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // The policy type comes from Home's onPolicyClick, and pressing back is the only exit.
        composable<Policies> {
            PoliciesScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<NoInternetVideoViewer> {
            NoInternetVideoViewerScreen(
                onItemClick = { _, _ -> },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Home passes id, name, type and category in that order. Course cards here use the same
        // "COURSE" fallback.
        composable<PelleDor> {
            PelleDorScreen(
                onCourseClick = { courseId, type ->
                    navController.safeNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Both Home-adjacent entry points, TestInstruction and TestScore, pass the same two values
        // in order.
        composable<Leaderboard> {
            LeaderboardScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<Profile> {
            ProfileScreen(onBack = { navController.popBackStackIfResumed() })
        }

        // Instructor opens from CourseDetail and both video viewers, and it can lead into another
        // CourseDetail.
        composable<Instructor> {
            InstructorScreen(
                onCourseClick = { courseId, type ->
                    navController.safeNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Leads only to CategoryCourse, which leads on to CourseDetail.
        composable<SectionCategory> {
            SectionCategoryScreen(
                onCategoryCourseClick = { id, name -> navController.safeNavigate(CategoryCourse(id, name)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Notices can link to a course, a category or a photo, and each link is pushed on top of
        // the list.
        composable<NoticeList> {
            NoticeListScreen(
                onCourseClick = { courseId, type ->
                    navController.safeNavigate(CourseDetail(courseId, type?.uppercase() ?: "COURSE"))
                },
                onCategoryCourseClick = { id, name -> navController.safeNavigate(CategoryCourse(id, name)) },
                onPhotoClick = { url -> navController.safeNavigate(FullPhoto(url)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }

        // Reached only through TestInstruction's replacing navigate, so pressing back here skips
        // the instructions.
        composable<SubjectiveTestTaking> {
            SubjectiveTestTakingScreen(onBack = { navController.popBackStackIfResumed() })
        }

        composable<PdfAnnotation> {
            PdfAnnotationScreen(onBack = { navController.popBackStackIfResumed() })
        }

        // The photo opens on top, and pressing back returns to the answer.
        composable<AnswerDetail> {
            AnswerDetailScreen(
                onPhotoClick = { url -> navController.safeNavigate(FullPhoto(url)) },
                onBack = { navController.popBackStackIfResumed() },
            )
        }
    }
    // featureGraph is registered outside CommentSort, so popping CommentSort on logout does not
    // remove its destinations' definitions.
    featureGraph(navController)
}

/**
 * Guards against double pops. When the current entry is below RESUMED, for example while a
 * navigation transition is running, or when there is no entry at all, the call does nothing. A
 * second quick back tap is therefore ignored instead of removing an extra screen.
 */
fun NavController.popBackStackIfResumed() {
    // Pops only while the current entry is resumed
    if (currentBackStackEntry?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
        // The Boolean that popBackStack returns is ignored, so on a one-entry stack the call just
        // has no effect.
        popBackStack()
    }
}
