package app.home.graph

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.navigation
import com.selvario.home.navigation.AccountsRoute
import com.selvario.home.navigation.AnswerDetail
import com.selvario.home.navigation.AttendanceRoute
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.AudioListRoute
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.CourseRoute
import com.selvario.home.navigation.DeliveryDetail
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.HrDetail
import com.selvario.home.navigation.HrRoute
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.LearnRoute
import com.selvario.home.navigation.NoInternetVideoViewer
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.OfficeChat
import com.selvario.home.navigation.OfficeChatRoute
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PaymentRoute
import com.selvario.home.navigation.PayrollRoute
import com.selvario.home.navigation.PdfAnnotation
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Policies
import com.selvario.home.navigation.ReelsDetail
import com.selvario.home.navigation.ReelsListRoute
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.SectionCategory
import com.selvario.home.navigation.PelleDor
import com.selvario.home.navigation.SolutionVideoViewer
import com.selvario.home.navigation.StaffRoute
import com.selvario.home.navigation.SubjectiveTestTaking
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.TestRoute
import com.selvario.home.navigation.TestScore
import com.selvario.home.navigation.TestTaking
import com.selvario.home.navigation.VideoViewer
import com.selvario.home.navigation.NowPlayingRoute
import features.featureGraph

// Registers the app's destination routes on the navigation graph: each registration carries its
// screen content, argument map, deep links and optional transitions.
object HomeNavigationGraph {
    /**
     * Every destination receives the same navController passed in here, so any screen can navigate
     * to any other registered route. Each content lambda forwards navController, its
     * AnimatedContentScope and the entry, in that order. Only CourseDetail and ReelsRoute carry
     * deep links.
     *
     * These registrations wait for their screens; each moves into
     * HomeNavigationGraph.homeDestinations (HomeNavigationGraph.kt) once its screen is in the build.
     */
    private fun register(navController: NavController, navGraph: NavGraphBuilder) {
        // HomeRoute's content comes from homeGraph, which receives the same navController as every
        // other destination.
        navGraph.composable<HomeRoute> { entry ->
            homeGraph(navController, this, entry)
        }

        // Course detail can also be opened from a web link.
        navGraph.composable<CourseDetail>(
            deepLinks = listOf(navDeepLink<CourseDetail>(basePath = "https://admin.learning.example/course")),
        ) { entry ->
            paymentResultRoute(navController, this, entry)
        }

        navGraph.composable<ChatThread> { entry ->
            chatThreadRoute(navController, this, entry)
        }

        navGraph.composable<DeliveryDetail> { entry ->
            officeChatCreateRoute(navController, this, entry)
        }

        // OfficeChat and OfficeChatRoute below are separate route classes, each bound to its own
        // content function. Changing what one shows leaves the other untouched.
        navGraph.composable<OfficeChat> { entry ->
            officeChatRoute(navController, this, entry)
        }

        navGraph.composable<OfficeChatRoute> { entry ->
            chatOrOfficeRoute(navController, this, entry)
        }

        navGraph.composable<ReelsDetail> { entry ->
            contentRoute(navController, this, entry)
        }

        // Reels can also be opened from a web link.
        navGraph.composable<ReelsRoute>(
            deepLinks = listOf(navDeepLink<ReelsRoute>(basePath = "https://admin.learning.example/reel")),
        ) { entry ->
            reelsDestination(navController, this, entry)
        }

        navGraph.composable<StaffRoute> { entry ->
            composeStaffRoute(navController, this, entry)
        }

        navGraph.composable<CourseRoute> { entry ->
            composeAudioHome(navController, this, entry)
        }

        navGraph.composable<AudioBookRoute> { entry ->
            composeAudioBook(navController, this, entry)
        }

        navGraph.composable<AudioListRoute> { entry ->
            composeAudioList(navController, this, entry)
        }

        // Enter transition also serves as pop-enter; only pop-exit gets its own transition.
        // This is the only registration with non-null transition slots. Every other destination
        // passes null in all five slots, so moving these lambdas to another route changes only
        // that route.
        navGraph.composable<ReelsListRoute>(
            enterTransition = enterTransition,
            popEnterTransition = enterTransition,
            popExitTransition = exitTransition,
        ) { entry ->
            composeHomeLoading(navController, this, entry)
        }

        // HrDetail and HrRoute are registered separately, each with its own content function.
        navGraph.composable<HrDetail> { entry ->
            composeReels(navController, this, entry)
        }

        navGraph.composable<HrRoute> { entry ->
            hrDestination(navController, this, entry)
        }

        navGraph.composable<PayrollRoute> { entry ->
            payrollDestination(navController, this, entry)
        }

        navGraph.composable<AccountsRoute> { entry ->
            accountsDestination(navController, this, entry)
        }

        navGraph.composable<AttendanceRoute> { entry ->
            attendanceDestination(navController, this, entry)
        }

        navGraph.composable<DeliveryRoute> { entry ->
            deliveryDestination(navController, this, entry)
        }

        navGraph.composable<TestRoute> { entry ->
            TestScoreDestination(navController, this, entry)
        }

        navGraph.composable<LearnRoute> { entry ->
            McqInstructionDestination(navController, this, entry)
        }

        navGraph.composable<LearnProgressRoute> { entry ->
            LearnProgressDestination(navController, this, entry)
        }

        navGraph.composable<ChatVideo> { entry ->
            ChatVideoDestination(navController, this, entry)
        }

        navGraph.composable<Search> { entry ->
            CourseDetailDestination(navController, this, entry)
        }

        navGraph.composable<TestInstruction> { entry ->
            composeHomeRoute(navController, this, entry)
        }

        navGraph.composable<TestTaking> { entry ->
            composeScoreRoute(navController, this, entry)
        }

        navGraph.composable<HtmlViewer> { entry ->
            composeReturnRoute(navController, this, entry)
        }

        navGraph.composable<FullPhoto> { entry ->
            composeHistoryRoute(navController, this, entry)
        }

        // PaymentRoute and Payment are distinct routes with separate content functions. Navigating
        // to one never shows the other's content.
        navGraph.composable<PaymentRoute> { entry ->
            composeProfileRoute(navController, this, entry)
        }

        navGraph.composable<Payment> { entry ->
            composePaymentResultRoute(navController, this, entry)
        }

        navGraph.composable<PdfViewer> { entry ->
            homeActionButton(navController, this, entry)
        }

        navGraph.composable<CategoryCourse> { entry ->
            homeCourseButtons(navController, this, entry)
        }

        navGraph.composable<VideoViewer> { entry ->
            homeNavigationMenu(navController, this, entry)
        }

        navGraph.composable<SolutionVideoViewer> { entry ->
            homeSecondaryMenu(navController, this, entry)
        }

        // InstructorRoute here and Instructor further down are separate registrations with
        // different content functions.
        navGraph.composable<InstructorRoute> { entry ->
            instructorRouteContent(navController, this, entry)
        }

        // TestScore is a separate route class from TestRoute above, and each has its own content
        // function.
        navGraph.composable<TestScore> { entry ->
            testScoreContent(navController, this, entry)
        }

        navGraph.composable<Policies> { entry ->
            policiesContent(navController, this, entry)
        }

        navGraph.composable<NoInternetVideoViewer> { entry ->
            noInternetVideoContent(navController, this, entry)
        }

        navGraph.composable<PelleDor> { entry ->
            pelleDorContent(navController, this, entry)
        }

        // Leaderboard and LeaderboardRoute are separate route classes, each with its own content
        // function.
        navGraph.composable<Leaderboard> { entry ->
            leaderboardContent(navController, this, entry)
        }

        navGraph.composable<LeaderboardRoute> { entry ->
            leaderboardRouteContent(navController, this, entry)
        }

        navGraph.composable<Instructor> { entry ->
            ExploreScreen(navController, this, entry)
        }

        navGraph.composable<SectionCategory> { entry ->
            CourseListScreen(navController, this, entry)
        }

        navGraph.composable<NoticeList> { entry ->
            noticeListContent(navController, this, entry)
        }

        navGraph.composable<SubjectiveTestTaking> { entry ->
            CourseScreen(navController, this, entry)
        }

        navGraph.composable<PdfAnnotation> { entry ->
            ProfileScreen(navController, this, entry)
        }

        navGraph.composable<AnswerDetail> { entry ->
            PhotoGalleryScreen(navController, this, entry)
        }
    }
}

// Moved here from HomeNavigationGraph.kt: it waits for features.featureGraph. homeDestinations is
// HomeNavigationGraph.homeDestinations.
fun NavGraphBuilder.setupHomeGraph(navController: NavController) {
    // The nested graph's route is NowPlayingRoute, and navigateToAuth pops up to that same route,
    // so both places must change together. HomeRoute is the first screen shown when this graph is
    // entered.
    navigation<NowPlayingRoute>(startDestination = HomeRoute) {
        HomeNavigationGraph.homeDestinations(navController, this)
    }
    // The feature destinations are added next to the nested graph, not inside it, so they sit
    // outside the home graph's scope.
    featureGraph(navController)
}
