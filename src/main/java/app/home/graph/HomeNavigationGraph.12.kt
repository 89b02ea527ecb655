package app.home.graph

import X.n_2
import bw.D
import bw.J_2
import bw.v_2
import bw.y
import bx.j_2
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
import d.e_2

// Registers the app's destination routes on the navigation graph: each registration carries its
// screen content, argument map, deep links and optional transitions.
object HomeNavigationGraph {
    /**
     * Every destination receives the same navController passed in here, so any screen can navigate
     * to any other registered route. Each content lambda forwards navController, scope, entry,
     * composer and changed unchanged and in that order. Every argument map here is empty. Only
     * CourseDetail and ReelsRoute carry deep links, and every other registration passes an empty
     * deep-link list. No two registrations share the integer passed with their content lambda, and
     * the flag after it is always true.
     */
    private fun register(navController: y, navGraph: J_2) {
        // HomeRoute's content comes from homeGraph, which receives the same navController as every
        // other destination.
        j_2.a(
            navGraph, HomeRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1522650992, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                homeGraph(navController, scope, entry, composer, changed)
            }
        )

        // Course detail can also be opened from a web link.
        j_2.a(
            navGraph, CourseDetail::class, emptyMap(),
            listOf(
                D.a(CourseDetail::class, "https://admin.learning.example/course", emptyMap()) { }
            ),
            null, null, null, null, null,
            aj.g_2.a(-652402105, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                paymentResultRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, ChatThread::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(49532488, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                chatThreadRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, DeliveryDetail::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(751467081, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                officeChatCreateRoute(navController, scope, entry, composer, changed)
            }
        )

        // OfficeChat and OfficeChatRoute below are separate route classes, each bound to its own
        // content function. Changing what one shows leaves the other untouched.
        j_2.a(
            navGraph, OfficeChat::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1453401674, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                officeChatRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, OfficeChatRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-2139631029, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                chatOrOfficeRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, ReelsDetail::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1437696436, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                contentRoute(navController, scope, entry, composer, changed)
            }
        )

        // Reels can also be opened from a web link.
        j_2.a(
            navGraph, ReelsRoute::class, emptyMap(),
            listOf(
                D.a(ReelsRoute::class, "https://admin.learning.example/reel", emptyMap()) { }
            ),
            null, null, null, null, null,
            aj.g_2.a(-735761843, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                reelsDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, StaffRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-33827250, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeStaffRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, CourseRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(668107343, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeAudioHome(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, AudioBookRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-398584419, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeAudioBook(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, AudioListRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(303350174, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeAudioList(navController, scope, entry, composer, changed)
            }
        )

        // Enter transition also serves as pop-enter; only pop-exit gets its own transition.
        val enter = { scope: d.g_2 -> enterTransition(scope) }
        val popExit = { scope: d.g_2 -> exitTransition(scope) }
        // This is the only registration with non-null transition slots. Every other destination
        // passes null in all five slots, so moving these lambdas to another route changes only
        // that route.
        j_2.a(
            navGraph, ReelsListRoute::class, emptyMap(), emptyList(),
            enter, null, enter, popExit, null,
            aj.g_2.a(1005284767, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeHomeLoading(navController, scope, entry, composer, changed)
            }
        )

        // HrDetail and HrRoute are registered separately, each with its own content function.
        j_2.a(
            navGraph, HrDetail::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1707219360, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeReels(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, HrRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1885813343, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                hrDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, PayrollRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1183878750, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                payrollDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, AccountsRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-481944157, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                accountsDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, AttendanceRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(219990436, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                attendanceDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, DeliveryRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(921925029, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                deliveryDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, TestRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1623859622, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                TestScoreDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, LearnRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-113448516, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                McqInstructionDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, LearnProgressRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(588486077, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                LearnProgressDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, ChatVideo::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1290420670, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                ChatVideoDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, Search::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1992355263, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                CourseDetailDestination(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, TestInstruction::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1600677440, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeHomeRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, TestTaking::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-898742847, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeScoreRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, HtmlViewer::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-196808254, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeReturnRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, FullPhoto::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(505126339, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeHistoryRoute(navController, scope, entry, composer, changed)
            }
        )

        // PaymentRoute and Payment are distinct routes with separate content functions. Navigating
        // to one never shows the other's content.
        j_2.a(
            navGraph, PaymentRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1207060932, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composeProfileRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, Payment::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1908995525, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                composePaymentResultRoute(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, PdfViewer::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(171687387, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                homeActionButton(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, CategoryCourse::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(873621980, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                homeCourseButtons(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, VideoViewer::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1575556573, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                homeNavigationMenu(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, SolutionVideoViewer::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-2017476130, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                homeSecondaryMenu(navController, scope, entry, composer, changed)
            }
        )

        // InstructorRoute here and Instructor further down are separate registrations with
        // different content functions.
        j_2.a(
            navGraph, InstructorRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1315541537, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                instructorRouteContent(navController, scope, entry, composer, changed)
            }
        )

        // TestScore is a separate route class from TestRoute above, and each has its own content
        // function.
        j_2.a(
            navGraph, TestScore::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-613606944, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                testScoreContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, Policies::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(88327649, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                policiesContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, NoInternetVideoViewer::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(790262242, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                noInternetVideoContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, PelleDor::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1492196835, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                pelleDorContent(navController, scope, entry, composer, changed)
            }
        )

        // Leaderboard and LeaderboardRoute are separate route classes, each with its own content
        // function.
        j_2.a(
            navGraph, Leaderboard::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-2100835868, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                leaderboardContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, LeaderboardRoute::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(456823290, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                leaderboardRouteContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, Instructor::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1158757883, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                ExploreScreen(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, SectionCategory::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(1860692476, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                CourseListScreen(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, NoticeList::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1732340227, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                noticeListContent(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, SubjectiveTestTaking::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-1030405634, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                CourseScreen(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, PdfAnnotation::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(-328471041, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                ProfileScreen(navController, scope, entry, composer, changed)
            }
        )

        j_2.a(
            navGraph, AnswerDetail::class, emptyMap(), emptyList(),
            null, null, null, null, null,
            aj.g_2.a(373463552, true) { scope: e_2, entry: v_2, composer: n_2, changed: Int ->
                PhotoGalleryScreen(navController, scope, entry, composer, changed)
            }
        )
    }
}
