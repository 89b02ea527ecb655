/*
 * Builds the home navigation graph. setupHomeGraph nests every destination registered by
 * homeDestinations under a graph whose start is HomeRoute, then adds the feature graph beside it.
 * Each registration decodes its typed route from the back stack entry with toRoute and hands a
 * screen composable plain callbacks. Those callbacks either push another typed route, through
 * NavRouter or the NavController directly, or go back through popIfCompleted, which pops only a
 * resumed entry. The payment screen passes its result back through savedStateHandle, writing
 * paymentResult into the entry below it for course detail to read. The test flows use popUpTo
 * options so that the taken paper leaves the back stack.
 */
package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.navigation
import androidx.navigation.toRoute
import app.accounts.ui.AccScreens
import app.accounts.ui.CallbackPair
import app.audio.ui.AudioBookScreen
import app.audio.ui.AudioHomeScreen
import app.audio.ui.AudioListScreen
import app.audio.ui.NowPlayingScreen
import app.calls.ui.CallHistory
import app.chat.ui.AiChatScreen
import app.chat.ui.ChatListScreen
import app.chat.ui.ChatThreadScreen
import app.chat.ui.ChatVideoScreen
import app.chat.ui.rememberCardOpener
import app.coursedetails.CourseDetailScreen
import app.elberel.ElbeRelScreen
import app.fullphoto.FullPhotoScreen
import app.home.HomeScreen
import app.leaderboard.ui.LeaderboardScreen
import app.learn.LearnHistoryScreen
import app.learn.LearnProgressScreen
import app.navigation.NavRouter
import app.navigation.NavigationCallbacks
import app.navigation.openAppLink
import app.office.ui.OfficeChatScreen
import app.office.ui.OfficeInboxScreen
import app.payment.PaymentScreen
import app.payroll.ui.NavigationHandlers
import app.attendance.ui.NavCallbacks
import attendance.attendanceRouteScreen
import app.payroll.ui.PayrollRouteScreen
import app.pdfviewer.PdfViewerScreen
import app.reels.ui.ReelsScreen
import app.reels.ui.SavedReelsScreen
import app.results.MyResultsScreen
import app.search.ui.SearchScreen
import app.test.taking.DynamicTestScreen
import app.testscore.TestScoreScreen
import app.ui.notice.NoticeListScreen
import com.selvario.auth.navigation.AuthGraph
import com.selvario.home.navigation.AccountsRoute
import com.selvario.home.navigation.AnswerDetail
import com.selvario.home.navigation.AttendanceRoute
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.AudioPlayerRoute
import com.selvario.home.navigation.AudioListRoute
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.ChatRoute
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.CourseRoute
import com.selvario.home.navigation.DeliveryDetail
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.EsewaPaymentFlow
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.HrDetail
import com.selvario.home.navigation.HrRoute
import app.calendar.HrScreens
import app.calendar.ScreenCallbacks
import com.selvario.home.navigation.HtmlViewer
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.Leaderboard
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.LearnRoute
import com.selvario.home.navigation.NoInternetVideoViewer
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.NowPlayingRoute
import com.selvario.home.navigation.OfficeChat
import com.selvario.home.navigation.OfficeChatRoute
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PaymentRoute
import pelrelio.esewaPaymentGraph
import com.selvario.home.navigation.PayrollRoute
import com.selvario.home.navigation.PdfAnnotation
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.PelleDor
import pelledor.ui.PelleDorScreen
import com.selvario.home.navigation.Policies
import com.selvario.home.navigation.ProfileRoute
import com.selvario.home.navigation.ReelsDetail
import com.selvario.home.navigation.ReelsListRoute
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.SectionCategory
import com.selvario.home.navigation.SolutionVideoViewer
import com.selvario.home.navigation.StaffRoute
import staff.ui.StaffActions
import staff.ui.staffRouteScreen
import com.selvario.home.navigation.SubjectiveTestTaking
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.TestRoute
import com.selvario.home.navigation.TestScore
import com.selvario.home.navigation.TestTaking
import com.selvario.home.navigation.VideoViewer
import com.selvario.home.navigation.WalletRoute
import delivery.DeliveryAddressScreen
import delivery.DeliveryScreen
import delivery.myDeliveriesScreen
import downloads.ui.DownloadsScreen
import editprofile.EditProfileScreen
import features.featureGraph
import htmlviewer.HtmlViewerScreen
import java.util.Locale
import com.selvario.chat.ChatControllerHolder
import kotlinx.coroutines.flow.update
import pdf.annotation.ui.PdfAnnotationScreen
import policies.PoliciesScreen
import transactions.TransactionList
import ui.testinstruction.TestInstructionScreen
import ui.viewers.OfflineVideoViewerRoute
import ui.viewers.SolutionVideoViewerRoute
import ui.viewers.VideoViewerRoute
import androidx.compose.ui.platform.UriHandler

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
        // HomeRoute is the start destination of the nested graph built in setupHomeGraph, so this
        // is the first screen shown when that graph opens. The lambda's receiver is the
        // AnimatedContentScope, which is passed on as scope.
        navGraph.composable<HomeRoute> { entry ->
            homeGraph(navController, this, entry)
        }

        // Course detail can also be opened from a web link.
        navGraph.composable<CourseDetail>(
            deepLinks = listOf(navDeepLink<CourseDetail>(basePath = "https://admin.learning.example/course")),
        ) {
            // The entry is not passed on. renderCourseDetailScreen needs only the controller, and
            // it reads the payment flag from whatever entry is current when it composes.
            renderCourseDetailScreen(navController)
        }

        // ChatThread entries carry a chatId and a title, which chatThreadRoute decodes with
        // toRoute before it builds the thread screen.
        navGraph.composable<ChatThread> { entry ->
            chatThreadRoute(navController, this, entry)
        }

        navGraph.composable<ChatRoute> {
            // Opening a chat pushes ChatThread through the top-level openChatThread. The AI button
            // pushes the ReelsDetail object, which is registered below with aiChatRoute, so this
            // button lands on AiChatScreen.
            ChatListScreen(onOpenChat = { chatId, title -> openChatThread(navController, chatId, title) }, onBack = { popIfCompleted(navController) }, onOpenAi = { navController.navigate(ReelsDetail) })
        }

        // DeliveryDetail renders the office inbox through officeInboxRoute. That function never
        // reads the entry's arguments.
        navGraph.composable<DeliveryDetail> { entry ->
            officeInboxRoute(navController, this, entry)
        }

        // officeChatRoute decodes chatId and title from this OfficeChat entry. The chat screen can
        // push further OfficeChat entries on top of it.
        navGraph.composable<OfficeChat> { entry ->
            officeChatRoute(navController, this, entry)
        }

        // OfficeChatRoute renders call history. From there a row opens either an OfficeChat or a
        // ChatThread, depending on its office flag.
        navGraph.composable<OfficeChatRoute> { entry ->
            callHistoryRoute(navController, this, entry)
        }

        // The ReelsDetail object route is the AI chat. homeGraph's goAskAi, ChatListScreen's
        // onOpenAi and the reels screen's link callbacks all push it.
        navGraph.composable<ReelsDetail> { entry ->
            aiChatRoute(navController, this, entry)
        }

        // Reels can also be opened from a web link.
        navGraph.composable<ReelsRoute>(
            deepLinks = listOf(navDeepLink<ReelsRoute>(basePath = "https://admin.learning.example/reel")),
        ) { entry ->
            reelsDestination(navController, this, entry)
        }

        // CourseRoute shows the audio home screen. homeGraph reaches it through openCourses.
        navGraph.composable<CourseRoute> {
            AudioHomeDestination(navController)
        }

        // AudioBookDestination destructures AudioBookRoute by position, so its two values follow
        // the order of the route's constructor parameters.
        navGraph.composable<AudioBookRoute> { entry ->
            AudioBookDestination(navController, entry)
        }

        // AudioListDestination destructures the AudioListRoute arguments into kind and title, by
        // constructor order.
        navGraph.composable<AudioListRoute> { entry ->
            AudioListDestination(navController, entry)
        }

        // Enter transition also serves as pop-enter; only pop-exit gets its own transition.
        // This is the only registration with non-null transition slots. Every other destination
        // passes null in all five slots, so moving these lambdas to another route changes only
        // that route.
        navGraph.composable<ReelsListRoute>(
            enterTransition = enterTransition,
            popEnterTransition = enterTransition,
            popExitTransition = exitTransition,
        ) {
            // ReelsListRoute and AudioPlayerRoute both render NowPlayingDestination. They differ
            // only in the slide-and-fade animation applied here.
            NowPlayingDestination(navController)
        }

        // The audio overlay's mini player opens the now-playing screen.
        navGraph.composable<AudioPlayerRoute> {
            // No transition is given here, so this route falls back to whatever transitions the
            // enclosing NavHost defines.
            NowPlayingDestination(navController)
        }

        navGraph.composable<HrDetail> {
            // HrDetail shows saved reels. homeGraph's goSavedReels and the reels screen's
            // onOpenDestinationV push it, and tapping a saved reel pushes a new ReelsRoute.
            SavedReelsDestination(navController)
        }

        // PayrollRoute carries a screen key and an optional argument. payrollDestination forwards
        // both to PayrollRouteScreen, and its onNavigate pushes another PayrollRoute on top, so
        // each payroll sub-page is its own back stack entry.
        navGraph.composable<PayrollRoute> { entry ->
            payrollDestination(navController, this, entry)
        }

        // staffDestination takes no AnimatedContentScope, unlike most destinations here. It
        // destructures the three StaffRoute values directly.
        navGraph.composable<StaffRoute> { entry ->
            staffDestination(navController, entry)
        }

        // AccountsRoute follows the same screen-key pattern as payroll. Every sub-page the
        // accounts screens open is another AccountsRoute entry, which Back pops one at a time.
        navGraph.composable<AccountsRoute> { entry ->
            accountsDestination(navController, this, entry)
        }

        // AttendanceRoute uses the same screen-key pattern. For example, the top-level
        // openAttendance pushes AttendanceRoute(type, staffId) with a staffId that may be null.
        navGraph.composable<AttendanceRoute> { entry ->
            attendanceDestination(navController, this, entry)
        }

        // HrRoute follows the screen-key pattern too. HrScreens.HrRouteScreen picks the page, and
        // its onNavigate stacks another HrRoute.
        navGraph.composable<HrRoute> { entry ->
            hrDestination(navController, this, entry)
        }

        // DeliveryRoute's screen key chooses between three delivery views inside
        // deliveryDestination: "address", "one", or anything else for the list.
        navGraph.composable<DeliveryRoute> { entry ->
            deliveryDestination(navController, this, entry)
        }

        // TestRoute shows the results list. Opening a result pushes TestScore, and goProgress
        // pushes LearnProgressRoute.
        navGraph.composable<TestRoute> { entry ->
            TestScoreDestination(navController, this, entry)
        }

        // LearnRoute shows the learning history. Opening a test from it pushes TestInstruction
        // with mode "MCQ".
        navGraph.composable<LearnRoute> { entry ->
            McqInstructionDestination(navController, this, entry)
        }

        // LearnProgressRoute carries a courseId, which goes straight to the progress screen.
        // openLearnProgress builds it with its default arguments.
        navGraph.composable<LearnProgressRoute> { entry ->
            LearnProgressDestination(navController, this, entry)
        }

        // ChatVideo carries only a videoId. It is pushed from chat threads and office chats
        // through openChatVideo.
        navGraph.composable<ChatVideo> { entry ->
            ChatVideoDestination(navController, this, entry)
        }

        // Search renders SearchScreen through CourseDetailDestination. The query and type values
        // of a Search route are not read in that function.
        navGraph.composable<Search> { entry ->
            CourseDetailDestination(navController, this, entry)
        }

        // TestInstruction is the entry the test flows pop back to. TestTaking and
        // SubjectiveTestTaking are pushed with popUpTo<TestInstruction>, which keeps this entry
        // and removes whatever sits above it.
        navGraph.composable<TestInstruction> { entry ->
            composeHomeRoute(navController, this, entry)
        }

        // TestTaking shows DynamicTestScreen. Its score callback pushes TestScore with
        // popUpTo<TestTaking> inclusive, so the paper itself leaves the stack.
        navGraph.composable<TestTaking> { entry ->
            composeScoreRoute(navController, this, entry)
        }

        // FullPhoto renders FullPhotoScreen. Its image argument is not read in
        // composeHistoryRoute.
        navGraph.composable<FullPhoto> { entry ->
            composeHistoryRoute(navController, this, entry)
        }

        // PaymentRoute opens EditProfileScreen. homeGraph's callback through openPayments and the
        // reels screen's goEditProfile both push it.
        navGraph.composable<PaymentRoute> { entry ->
            composeProfileRoute(navController, this, entry)
        }

        // PdfViewer entries render PdfViewerScreen, which receives only a back callback.
        navGraph.composable<PdfViewer> { entry ->
            homeActionButton(navController, this, entry)
        }

        // CategoryCourse shows ElbeRelScreen. Course taps there push CourseDetail with the type
        // upper-cased.
        navGraph.composable<CategoryCourse> { entry ->
            homeCourseButtons(navController, this, entry)
        }

        // VideoViewer entries render VideoViewerRoute. Opening another video from there replaces
        // the current viewer instead of stacking a new one on it.
        navGraph.composable<VideoViewer> { entry ->
            homeNavigationMenu(navController, this, entry)
        }

        // SolutionVideoViewer entries render SolutionVideoViewerRoute. Both its video and
        // solution-video callbacks replace the current entry.
        navGraph.composable<SolutionVideoViewer> { entry ->
            homeSecondaryMenu(navController, this, entry)
        }

        // The InstructorRoute object shows downloads. Offline videos open NoInternetVideoViewer
        // and files open PdfViewer.
        navGraph.composable<InstructorRoute> { entry ->
            DownloadsDestination(navController, this, entry)
        }

        // TestScore is pushed from three places with different argument sets: the results list,
        // the instruction screen and the test screen. Only the push from the test screen pops
        // TestTaking.
        navGraph.composable<TestScore> { entry ->
            testScoreContent(navController, this, entry)
        }

        // Policies carries the Int policy type that openPolicies receives from homeGraph.
        navGraph.composable<Policies> { entry ->
            DismissSheetDestination(navController, this, entry)
        }

        // NoInternetVideoViewer renders the offline viewer. Its exit events go to ignoreEvent, so
        // only onHideBanner pops this screen.
        navGraph.composable<NoInternetVideoViewer> { entry ->
            OfflineVideoViewerDestination(navController, this, entry)
        }

        // Leaderboard entries show LeaderboardScreen. The only callback it gets pops back.
        navGraph.composable<Leaderboard> { entry ->
            LeaderboardDestination(navController, this, entry)
        }

        // The LeaderboardRoute object shows the transaction list, not the Leaderboard screen
        // registered just above.
        navGraph.composable<LeaderboardRoute> { entry ->
            TransactionListDestination(navController, this, entry)
        }

        // PelleDor carries the four strings from homeGraph's fourth callback, passed in the same
        // order.
        navGraph.composable<PelleDor> { entry ->
            PelleDorDestination(navController, this, entry)
        }

        navGraph.composable<NoticeList> {
            // NoticeList is pushed by openNoticeList with a single string. NoticeScreen never
            // reads it.
            NoticeScreen(navController)
        }

        navGraph.composable<AnswerDetail> {
            // AnswerDetail entries are pushed from the test score screen with a testId and an Int
            // attempt number. They render the answer detail screen.
            PhotoGalleryScreen(navController)
        }

        navGraph.composable<HtmlViewer> {
            // remember keyed on navController keeps one back lambda across recompositions, and it
            // is rebuilt only if the controller changes.
            HtmlViewerScreen(goSystemBack = remember(navController) { { popIfCompleted(navController) } })
        }

        // Payment entries read the eSewa result keys from the current entry's saved state before
        // showing PaymentScreen.
        navGraph.composable<Payment> { entry ->
            composePaymentResultRoute(navController, this, entry)
        }
        // Adds the destinations defined by esewaPaymentGraph inside this same nested graph, all
        // driven by the same controller.
        navGraph.esewaPaymentGraph(navController)

        navGraph.composable<PdfAnnotation> {
            // PdfAnnotation renders the annotation screen through the helper named ProfileScreen.
            // StaffActions' last callback pushes PdfAnnotation with a paper id.
            ProfileScreen(navController)
        }

        navGraph.composable<SectionCategory> {
            // SectionCategory shows the section category screen. Category taps there push
            // CategoryCourse(category, type).
            CourseListScreen(navController)
        }

        navGraph.composable<SubjectiveTestTaking> {
            // SubjectiveTestTaking renders the subjective test through the helper named
            // CourseScreen.
            CourseScreen(navController)
        }

        navGraph.composable<Instructor> {
            // A null course type from the instructor screen becomes "COURSE" before CourseDetail
            // is built. A non-null type is passed as given, without upper-casing.
            app.instructor.InstructorScreen(
                goCourseDetail = { id, type -> navController.navigate(CourseDetail(id, type ?: "COURSE")) },
                goSystemBack = { popIfCompleted(navController) },
            )
        }

        navGraph.composable<com.selvario.home.navigation.CallRoute> {
            // CallRoute is referenced by its full name and shows CallScreen. Closing the screen
            // pops back.
            app.calls.ui.CallScreen(onClose = { popIfCompleted(navController) })
        }
    }

    // ---------- Course List Screen ----------
    @Composable
    private fun CourseListScreen(navController: NavController) {
        // remember keyed on navController gives the screen the same lambda instance on every
        // recomposition until the controller changes.
        val openCategory = remember(navController) {
            { category: String, type: String -> navController.navigateToCategory(category, type) }
        }
        // popBackToHome pops just the top entry, through popIfCompleted.
        val popBack = remember(navController) { { navController.popBackToHome() } }
        // onCategoryClick pushes CategoryCourse with the category and type in the order the screen
        // reports them.
        app.sectioncategory.SectionCategoryScreen(
            onCategoryClick = openCategory,
            onPopBackStack = popBack
        )
    }

    /**
     * Pops only the top entry, and only when it is resumed. It does not pop back to HomeRoute.
     */
    private fun NavController.popBackToHome() = popIfCompleted(this)

    // ---------- Course Screen ----------
    @Composable
    private fun CourseScreen(navController: NavController) {
        // popBackFromLesson is only a named path to popIfCompleted.
        val popBack = remember(navController) { { navController.popBackFromLesson() } }
        // SubjectiveTestScreen receives just the back callback, so any other navigation it
        // performs happens elsewhere.
        app.test.taking.SubjectiveTestScreen(
            onPopBackStack = popBack
        )
    }

    /**
     * Same single conditional pop as popBackToHome.
     */
    private fun NavController.popBackFromLesson() = popIfCompleted(this)

    // ---------- Profile Screen ----------
    @Composable
    private fun ProfileScreen(navController: NavController) {
        // popBackFromProfile wraps popIfCompleted, remembered per controller.
        val popBack = remember(navController) { { navController.popBackFromProfile() } }
        // PdfAnnotationScreen is shown for the PdfAnnotation route even though the helper is named
        // ProfileScreen.
        PdfAnnotationScreen(
            onPopBackStack = popBack
        )
    }

    /**
     * Same single conditional pop as the other back helpers.
     */
    private fun NavController.popBackFromProfile() = popIfCompleted(this)

    /**
     * Packs the eight values from PaymentScreen unchanged into an EsewaPaymentFlow route and
     * pushes it through NavRouter. Nothing is checked or converted here, so amount stays the
     * string the screen produced.
     */
    private fun navigateToEsewaPayment(
        navController: NavController,
        merchantId: String,
        secretKey: String,
        isProduction: Boolean,
        amount: String,
        productName: String,
        productId: String,
        callbackUrl: String,
        url: String
    ) {
        // Named arguments keep each value in its own route field even if EsewaPaymentFlow's
        // parameter order changes.
        NavRouter.navigate(
            navController,
            EsewaPaymentFlow(
                merchantId = merchantId,
                secretKey = secretKey,
                isProduction = isProduction,
                amount = amount,
                productName = productName,
                productId = productId,
                callbackUrl = callbackUrl,
                url = url
            )
        )
    }

    /**
     * Sends the payment outcome to the screen below, then leaves. This is how CourseDetail learns
     * whether a purchase went through.
     */
    private fun handlePaymentResult(navController: NavController, success: Boolean) {
        // Store payment result in the previous back stack entry
        val prevEntry = navController.previousBackStackEntry
        // The write goes to the previous entry, so once the pop reveals that entry it finds the
        // flag in its own savedStateHandle. With no previous entry the safe calls make this a
        // no-op.
        prevEntry?.savedStateHandle?.set("paymentResult", success)
        // The flag is written before the pop is attempted, so it is stored even when
        // popIfCompleted declines because this entry is not yet resumed.
        popIfCompleted(navController)
    }

    @Composable
    private fun composePaymentResultRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Read the esewa result from the current entry's saved state
        val esewaSuccess  = navController.currentBackStackEntry?.savedStateHandle?.get<Boolean>("esewaSuccess")
        // Each key is read separately from the entry that is current during composition. A key
        // that has not been stored yields null.
        val esewaRefId    = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaReferenceId")
        // The reference id, amount and date are all read as strings.
        val esewaAmount   = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaAmount")
        // Like the other three reads, this happens on every recomposition. A value stored later
        // shows up on the next recomposition, not immediately.
        val esewaDate     = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaDate")
        // PaymentScreen gets a null result until a Boolean is stored under "esewaSuccess".
        // goSystemBack carries the screen's success flag into handlePaymentResult.
        PaymentScreen(
            esewaResult = esewaSuccess,
            esewaReferenceId = esewaRefId,
            esewaAmount = esewaAmount,
            esewaDate = esewaDate,
            goEsewaPayment = { merchantId, secretKey, isProduction, amount, productName, productId, callbackUrl, url ->
                navigateToEsewaPayment(navController, merchantId, secretKey, isProduction, amount, productName, productId, callbackUrl, url)
            },
            goSystemBack = { success ->
                handlePaymentResult(navController, success)
            }
        )
    }

    // Builds the navigation callbacks for the home screen and passes them to HomeScreen.
    @Composable
    fun homeGraph(
        navController: NavController,
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The callbacks are passed by position, and the inline labels are not checked by the
        // compiler, so the lambda order must match HomeScreen's parameter order exactly. The call
        // targets, not the labels, show where each one leads. For example, the lambda labelled
        // onLogoutClick leaves for the auth graph.
        HomeScreen(
            /* onLogoutClick = */{

                // navigateToAuth pops up to the nested graph's route inclusively, so the whole
                // home graph leaves the stack before the auth graph opens.
                navigateToAuth(navController)
            },
            /* onDeleteClick = */{

                // Inside the object, this call resolves to the member openInstructor, which pushes
                // the InstructorRoute object through NavRouter. Kotlin prefers a member of the
                // enclosing object to a top-level function with the same signature.
                openInstructor(navController)
            },
            /* onLogout2Click = */{

                // This resolves to the member openLeaderboard(NavController), which pushes the
                // LeaderboardRoute object, the transaction list, through NavRouter.
                openLeaderboard(navController)
            },
            /* onCourseClick = */{ string, string2, string3, string4 ->
                openPelleDor(
                    navController,
                    string,
                    string2,
                    string3,
                    string4
                )
            },
            /* onJobCategoryClick = */{ string ->
                openSectionCategory(
                    navController,
                    string
                )
            },
            /* onPolicyClick = */{ i ->
                openPolicies(
                    navController,
                    i
                )
            },
            /* onVideoClick = */{ string, string2 ->
                openVideoViewer2(
                    navController,
                    string,
                    string2
                )
            },
            /* onTermsAndConditionsClick = */{

                // Pushes CourseRoute, which is registered above as the audio home screen.
                openCourses(navController)
            },
            /* onRefundClick = */{ string, string2 ->
                openCourseDetail3(
                    navController,
                    string,
                    string2
                )
            },
            /* onLoginClick = */{ string, string2 ->
                openPdfViewer2(
                    navController,
                    string,
                    string2
                )
            },
            /* onEnrollClick = */{ string, string2 ->
                openCategoryCourse(
                    navController,
                    string,
                    string2
                )
            },
            /* onNoticeClick = */{ string ->
                openNoticeList(
                    navController,
                    string
                )
            },
            /* onFullPhotoClick = */{ string ->
                openFullPhoto(
                    navController,
                    string
                )
            },
            /* onTestClick = */{ string, string2, string3 ->
                openTestInstruction(
                    navController,
                    string,
                    string2,
                    string3
                )
            },
            /* onSearchClick = */{

                // Resolves to the member openSearch(navController), which pushes a Search route
                // with its default arguments through NavRouter.
                openSearch(navController)
            },
            /* onMessageClick = */{ string, string2 ->
                openChatThread(
                    navController,
                    string,
                    string2
                )
            },
            /* onLogoutFinalClick = */{

                // The top-level openChat pushes ChatRoute, the chat list.
                openChat(navController)
            },
            /* onNoInternetClick = */{

                // Resolves to the member openLearn, so LearnRoute goes through NavRouter.
                openLearn(navController)
            },
            /* onLearningProgressClick = */{

                // Resolves to the member openLearnProgress, which pushes LearnProgressRoute() with
                // its default courseId.
                openLearnProgress(navController)
            },
            /* onReelsClick = */{ string ->
                openReels(
                    navController,
                    string
                )
            },
            /* onRelatedClick = */{ string, string2 ->
                openReelsWithId(
                    navController,
                    string,
                    string2
                )
            },
            /* onReelsFeedClick = */{

                // Pushes TestRoute, the results list.
                openTests(navController)
            },
            /* onSupportTicketClick = */{

                // Pushes PaymentRoute, which is registered above as EditProfileScreen.
                openPayments(navController)
            },
            /* onStudentFrontClick = */{ string ->
                openDelivery(
                    navController,
                    string
                )
            },
            /* onAIMentorClick = */{ string, string2 ->
                openAttendance(
                    navController,
                    string,
                    string2
                )
            },
            /* onOflineCourseClick = */{ string, string2 ->
                openHr(
                    navController,
                    string,
                    string2
                )
            },
            /* onCareerCounsellingClick = */{ string, string2 ->
                openPayroll(
                    navController,
                    string,
                    string2
                )
            },
            /* onLearningDashboardClick = */{ string, string2 ->
                openAccounts(
                    navController,
                    string,
                    string2
                )
            },
            /* onLiveClassClick = */{

                // Pushes the WalletRoute object. Its destination is not registered in
                // homeDestinations.
                openWallet(navController)
            },
            /* onBookLiveClassClick = */{ string ->
                openAudioBook(
                    navController,
                    string
                )
            },
            /* onAudioClick = */{ string, string2 ->
                openAudioList(
                    navController,
                    string,
                    string2
                )
            },
            /* onOurStaffClick = */{ string, string2, string3 ->
                openStaff(
                    navController,
                    string,
                    string2,
                    string3
                )
            },
            /* onOrganizationStructure = */{

                // Resolves to the member openProfile, which pushes ProfileRoute through NavRouter.
                openProfile(navController)
            },
            // The top bar's AI link opens the AI chat, as it does from the reels.
            goAskAi = { navController.navigate(ReelsDetail) },
            goOfficeChat = { chatId, title -> NavRouter.navigate(navController, OfficeChat(chatId, title)) },
            goSavedReels = { openHrDetail(navController) },
        )
    }

    @Composable
    private fun chatThreadRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes the ChatThread arguments stored in this entry.
        val thread = entry.toRoute<ChatThread>()
        val chatId = thread.chatId
        val title = thread.title

        // Pops only when this thread is resumed, so a repeated back tap during the exit animation
        // pops once.
        val onBack = { popIfCompleted(navController) }
        val onOpenFull = { mediaId: String -> openFullPhoto(navController, mediaId) }
        val onOpenChatVideo = { mediaId: String -> openChatVideo(navController, mediaId) }
        // The lambda parameters shadow chatId and title from the route. A thread opened from
        // inside this one pushes a new ChatThread with the tapped values.
        val onOpenChatThread = { chatId: String, title: String ->
            NavRouter.navigate(navController, ChatThread(chatId, title))
        }
        // Arguments are positional, so their order must match ChatThreadScreen's parameter list.
        ChatThreadScreen(
            chatId,
            title,
            onBack,
            onOpenFull,
            onOpenChatVideo,
            onOpenChatThread,
            rememberCardOpener(navController)
        )
    }

    /**
     * ChatVideo takes only the id, so a video opened from chat loses the chat context once the
     * chat is popped.
     */
    private fun openChatVideo(navController: NavController, chatVideoId: String) {
        NavRouter.navigate(navController, ChatVideo(chatVideoId))
    }

    @Composable
    private fun AudioHomeDestination(navController: NavController) {
        // The label navigateToAudioList@ only names the lambda for a qualified return, and nothing
        // here returns through it.
        AudioHomeScreen(
            false,
            onBack = { onAudioHomeBack(navController) },
            onAudioClick = { audioId -> navigateToAudioBook(navController, audioId) },
            onSeeAllClick = navigateToAudioList@{ kind, title ->
                navigateToAudioList(navController, kind, title)
            },
        )
    }

    @Composable
    private fun AudioBookDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
        // toRoute rebuilds AudioBookRoute from the entry's arguments, including any value that
        // kept its default.
        val route = backStackEntry.toRoute<AudioBookRoute>()
        // Destructuring is positional: audioId and source take the route's first and second
        // constructor properties, whatever those are named.
        val (audioId, source) = route
        // A course tap pushes CourseDetail with type "COURSE" through navigateToCourse.
        AudioBookScreen(
            audioId = audioId,
            source = source,
            onBack = { onAudioBookBack(navController) },
            onCourseClick = { courseId -> navigateToCourse(navController, courseId) },
        )
    }

    @Composable
    private fun AudioListDestination(navController: NavController, backStackEntry: NavBackStackEntry) {
        // AudioListRoute is decoded from this entry and split into kind and title by position.
        val route = backStackEntry.toRoute<AudioListRoute>()
        val (kind, title) = route
        // An audio tap in the list pushes AudioBookRoute for that id on top of the list.
        AudioListScreen(
            kind = kind,
            title = title,
            onBack = { onAudioListBack(navController) },
            onAudioClick = { audioId -> navigateToAudioBookFromList(navController, audioId) },
        )
    }

    /**
     * Back from the audio home pops one entry, and only if it is resumed.
     */
    private fun onAudioHomeBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Only audioId is given, so every other AudioBookRoute parameter keeps its default value.
     */
    private fun navigateToAudioBook(
        navController: NavController,
        audioId: String,
    ) {
        NavRouter.navigate(
            navController,
            AudioBookRoute(
                audioId = audioId,
            ),
        )
    }

    /**
     * Named arguments put kind and title in the matching AudioListRoute fields.
     */
    private fun navigateToAudioList(
        navController: NavController,
        kind: String,
        title: String,
    ) {
        NavRouter.navigate(
            navController,
            AudioListRoute(
                kind = kind,
                title = title,
            ),
        )
    }

    /**
     * Back from an audio book pops one entry when resumed.
     */
    private fun onAudioBookBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * The type is always "COURSE" here. An audio book never opens a package.
     */
    private fun navigateToCourse(
        navController: NavController,
        courseId: String,
    ) {
        NavRouter.navigate(
            navController,
            CourseDetail(
                courseId,
                "COURSE",
            ),
        )
    }

    /**
     * Back from the audio list pops one entry when resumed.
     */
    private fun onAudioListBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Builds the same route as navigateToAudioBook, so books opened from the list and from the
     * audio home give identical entries.
     */
    private fun navigateToAudioBookFromList(
        navController: NavController,
        audioId: String,
    ) {
        NavRouter.navigate(
            navController,
            AudioBookRoute(
                audioId = audioId,
            ),
        )
    }

    @Composable
    private fun composeHomeRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Live MCQ tests and subjective tests replace the screens above this instruction entry,
        // while score, leaderboard and PDF simply stack on top of it.
        TestInstructionScreen(
            goLiveTestScreen = { testId, subject, resume ->
                navigateToTestTaking(navController, testId, subject, resume)
            },
            goScoreScreen = { testId, done, attemptId, style ->
                navigateToTestScoreResult(
                    navController, testId, done, attemptId, style
                )
            },
            goTestLeaderboard = { testId, title ->
                navigateToLeaderboard(navController, testId, title)
            },
            goSubjectiveTestScreen = { testId ->
                navigateToSubjectiveTest(navController, testId)
            },
            goPdfViewer = { url, title ->
                NavRouter.navigate(navController, PdfViewer(url, title))
            },
            goSystemBack = {
                popBackStackEntry(navController)
            }
        )
    }

    /**
     * saveState keeps the state of the entries popped by popUpTo, so restoreState can bring it
     * back when the same destination is opened again.
     */
    private fun configureRouteOptions(options: PopUpToBuilder) { options.saveState = true }

    /**
     * Trace: with [Home, TestInstruction, PdfViewer] on the stack, pushing TestTaking pops
     * PdfViewer and saves its state, giving [Home, TestInstruction, TestTaking]. launchSingleTop
     * stops a second copy if TestTaking is already on top.
     */
    private fun configureMcqRoute(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
        builder.restoreState = true
        builder.popUpTo<TestInstruction> { configureRouteOptions(this) }
    }

    /**
     * Only testId and subject reach the TestTaking route, and it is pushed with
     * configureMcqRoute's options.
     */
    private fun navigateToTestTaking(navController: NavController, testId: String, subject: String, flag: Boolean) {
        navController.navigate(
            TestTaking(testId = testId, subject = subject),
        ) { configureMcqRoute(this) }
    }

    /**
     * The two nullable values land in TestScore's attemptId and title in that order. The route is
     * pushed plainly, without popUpTo.
     */
    private fun navigateToTestScoreResult(navController: NavController, testId: String, passed: Boolean, score: String?, remarks: String?) {
        NavRouter.navigate(navController, TestScore(testId = testId, attemptId = score, title = remarks))
    }

    /**
     * Leaderboard is built with courseId and period, named explicitly so their order cannot be
     * swapped.
     */
    private fun navigateToLeaderboard(navController: NavController, courseId: String, period: String) {
        NavRouter.navigate(navController, Leaderboard(courseId = courseId, period = period))
    }

    /**
     * Same saveState as configureRouteOptions, for the subjective path.
     */
    private fun configureSubjectiveOptions(options: PopUpToBuilder) { options.saveState = true }

    /**
     * The options match configureMcqRoute: single top, restore state, and pop up to
     * TestInstruction without popping it.
     */
    private fun configureSubjectiveRoute(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
        builder.restoreState = true
        builder.popUpTo<TestInstruction> { configureSubjectiveOptions(this) }
    }

    /**
     * Pushes SubjectiveTestTaking with only the testId, replacing whatever sat above the
     * instruction entry.
     */
    private fun navigateToSubjectiveTest(navController: NavController, testId: String) {
        navController.navigate(
            SubjectiveTestTaking(testId = testId),
        ) { configureSubjectiveRoute(this) }
    }

    /**
     * Back from the instruction screen pops one entry when resumed.
     */
    private fun popBackStackEntry(navController: NavController) { popIfCompleted(navController) }

    /**
     * Pops the chat video only while it is resumed.
     */
    private fun popBackFromChatVideo(navController: NavController) { popIfCompleted(navController) }

    @Composable
    private fun ChatVideoDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only videoId is read from the ChatVideo route.
        val videoId = backStackEntry.toRoute<ChatVideo>().videoId
        // The trailing lambda is ChatVideoScreen's last parameter, its back action.
        ChatVideoScreen(videoId) { popBackFromChatVideo(navController) }
    }

    /**
     * Pops one entry, and only when resumed. It does not navigate to HomeRoute.
     */
    private fun goBackHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun composeHistoryRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // A successful submit on FullPhotoScreen pops one entry through goBackHome.
        FullPhotoScreen(
            onSubmitSuccess = {
                goBackHome(navController)
            }
        )
    }

    @Composable
    private fun homeActionButton(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // PdfViewerScreen receives only the back action, remembered per controller.
        PdfViewerScreen(
            goSystemBack = remember(navController) {
                { popIfCompleted(navController) }
            },
        )
    }

    @Composable
    private fun homeNavigationMenu(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The trailing Unit makes each callback return Unit whatever navigate returns.
        VideoViewerRoute(
            onInstructorClick = remember(navController) {
                { instructorId: String -> navController.navigate(com.selvario.home.navigation.Instructor(instructorId)); Unit }
            },
            onVideoClick = remember(navController) {
                { videoUrl: String, title: String ->
                    // Opening the viewer removes the current destination from the back stack
                    navController.navigate(com.selvario.home.navigation.VideoViewer(videoUrl = videoUrl, title = title)) {
                        // The options builder runs during navigate, while currentBackStackEntry is
                        // still this viewer. Its route pattern is popped inclusively, so [Home,
                        // VideoViewer A] becomes [Home, VideoViewer B]. If there is no current
                        // entry or route, let is skipped and the new viewer is simply pushed.
                        navController.currentBackStackEntry
                            ?.destination
                            ?.route
                            ?.let { route -> popUpTo(route) { inclusive = true } }
                    }
                }
            },
            onPdfClick = remember(navController) {
                { pdfUrl: String, title: String -> navController.navigate(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
            },
            onTestInstructionClick = remember(navController) {
                { testId: String, categoryId: String, endDateTime: String ->
                    navController.navigate(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId, endDateTime = endDateTime)); Unit
                }
            },
            onBackClick = remember(navController) { { popIfCompleted(navController) } }
        )
    }

    @Composable
    private fun homeSecondaryMenu(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The solution viewer's callbacks mirror VideoViewerRoute's, plus a solution-video path
        // and a short instruction path without endDateTime.
        SolutionVideoViewerRoute(
            onInstructorClick = remember(navController) {
                { instructorId: String -> navController.navigate(com.selvario.home.navigation.Instructor(instructorId)); Unit }
            },
            onVideoClick = remember(navController) {
                { videoUrl: String, title: String ->
                    navController.navigate(com.selvario.home.navigation.VideoViewer(videoUrl = videoUrl, title = title)) {
                        // As in the plain video viewer, this replaces the current entry with the
                        // new VideoViewer.
                        navController.currentBackStackEntry
                            ?.destination
                            ?.route
                            ?.let { route -> popUpTo(route) { inclusive = true } }
                    }
                }
            },
            onSolutionVideoClick = remember(navController) {
                { questionId: String, solutionId: String, questionNumber: String ->
                    navController.navigate(com.selvario.home.navigation.SolutionVideoViewer(questionId, solutionId, questionNumber)) {
                        // A newly chosen solution video replaces the current one, so Back goes
                        // below the solution viewer instead of through each solution watched.
                        navController.currentBackStackEntry
                            ?.destination
                            ?.route
                            ?.let { route -> popUpTo(route) { inclusive = true } }
                    }
                }
            },
            onPdfClick = remember(navController) {
                { pdfUrl: String, title: String -> navController.navigate(com.selvario.home.navigation.PdfViewer(pdfUrl, title)); Unit }
            },
            onShortTestInstructionClick = remember(navController) {
                { testId: String, categoryId: String ->
                    navController.navigate(com.selvario.home.navigation.TestInstruction(testId = testId, categoryId = categoryId)); Unit
                }
            },
            onBackClick = remember(navController) { { popIfCompleted(navController) } }
        )
    }

    // Events from this screen are deliberately ignored.
    private fun ignoreEvent(first: String, second: String) {
    }

    private fun hideBanner(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun OfflineVideoViewerDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // remember has no key because ignoreEvent uses no controller. One instance serves the
        // whole composition.
        val onIgnore = remember {
            { first: String, second: String -> ignoreEvent(first, second) }
        }
        // Keyed on navController, so the hide-banner action is rebuilt only when the controller
        // changes.
        val onHideBanner = remember(navController) {
            { hideBanner(navController) }
        }
        // The viewer's onExit receives the no-op, so leaving this screen relies on onHideBanner,
        // which pops one entry.
        OfflineVideoViewerRoute(
            onExit = onIgnore,
            onHideBanner = onHideBanner,
        )
    }

    @Composable
    private fun officeInboxRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back from the inbox pops one entry when resumed.
        val onBack = { popIfCompleted(navController) }
        // The assignment id and title become the chatId and title of a new OfficeChat entry.
        val onOpen = { assignmentId: String, title: String ->
            NavRouter.navigate(navController, OfficeChat(assignmentId, title))
        }
        OfficeInboxScreen(
            onBack,
            onOpen
        )
    }

    @Composable
    private fun officeChatRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes the OfficeChat arguments for this entry.
        val chat = entry.toRoute<OfficeChat>()
        val chatId = chat.chatId
        val title = chat.title

        val onBack = { popIfCompleted(navController) }
        val onOpenFull = { mediaId: String -> openFullPhoto(navController, mediaId) }
        val onOpenChatVideo = { mediaId: String -> openChatVideo(navController, mediaId) }
        // The parameters shadow the route's chatId and title, so a chat opened from inside pushes
        // a new OfficeChat with the tapped values.
        val onOpenOfficeChat = { chatId: String, title: String ->
            NavRouter.navigate(navController, OfficeChat(chatId, title))
        }
        // Positional arguments follow the same order as ChatThreadScreen's, ending with the shared
        // card opener.
        OfficeChatScreen(
            chatId,
            title,
            onBack,
            onOpenFull,
            onOpenChatVideo,
            onOpenOfficeChat,
            rememberCardOpener(navController)
        )
    }

    @Composable
    private fun callHistoryRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back from call history pops one entry when resumed.
        val onBack = { popIfCompleted(navController) }
        // Office chats and regular chat threads open different destinations.
        val onOpenChat = { chatId: String, title: String, isOffice: Boolean ->
            if (isOffice) {
                // Example: a row with isOffice true and chatId "42" pushes OfficeChat("42",
                // title). The same row with false would push ChatThread instead.
                NavRouter.navigate(navController, OfficeChat(chatId, title))
            } else {
                // Regular threads use ChatThread, the destination rendered by chatThreadRoute.
                NavRouter.navigate(navController, ChatThread(chatId, title))
            }
        }
        CallHistory(
            onBack,
            onOpenChat
        )
    }

    @Composable
    private fun aiChatRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back from the AI chat pops one entry when resumed.
        val onBack = { popIfCompleted(navController) }
        // AiChatScreen gets the back action and the card opener shared with the chat screens.
        AiChatScreen(
            onBack,
            rememberCardOpener(navController)
        )
    }

    // Stores the chosen option in lower case and leaves the screen.
    private fun selectOption(navController: NavController, option: String) {
        val selection = ChatControllerHolder.selectedOption()
        selection.update { option.lowercase(Locale.ROOT) }
        popIfCompleted(navController)
    }

    /**
     * All three values are non-null here, unlike navigateToTestScoreResult, whose attemptId and
     * title may be null.
     */
    private fun navigateToTestScore(navController: NavController, testId: String, attemptId: String, title: String) {
        NavRouter.navigate(navController, TestScore(testId = testId, attemptId = attemptId, title = title))
    }

    @Composable
    private fun TestScoreDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The results list goes back through goBackFromDeliveryAll, which is a single conditional
        // pop like the others.
        MyResultsScreen(
            goBack = { goBackFromDeliveryAll(navController) },
            onOpenResult = { testId, attemptId, title -> navigateToTestScore(navController, testId, attemptId, title) },
            goProgress = { openLearnProgress(navController) },
        )
    }

    private fun markDone(instructionEntry: PopUpToBuilder) {
        // The finished paper leaves the back stack, so Back from the score goes to the instructions.
        instructionEntry.inclusive = true
    }

    /**
     * The positional TestScore(arg, arg2, arg3) follows TestScore's constructor order. Trace:
     * [Home, TestInstruction, TestTaking] becomes [Home, TestInstruction, TestScore].
     */
    private fun navigateToTestScore2(navController: NavController, arg: String, arg2: String, arg3: String) {
        navController.navigate(TestScore(arg, arg2, arg3)) {
            registerTestTakingRoute(this)
        }
    }

    /**
     * FullPhoto receives the screen's string unchanged.
     */
    private fun navigateToFullPhoto2(navController: NavController, arg: String) {
        NavRouter.navigate(navController, FullPhoto(arg))
    }

    /**
     * A single conditional pop. With TestTaking above TestInstruction, this returns to the
     * instructions, not to HomeRoute.
     */
    private fun openHomeScreen(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * restoreState and launchSingleTop apply to the TestScore destination being pushed, while
     * popUpTo affects only the entries from TestTaking upward.
     */
    private fun registerTestTakingRoute(nav: NavOptionsBuilder) {
        nav.launchSingleTop = true
        nav.restoreState = true
        // markDone is the pop-up options of the TestTaking route: it is popped too.
        nav.popUpTo<TestTaking> { markDone(this) }
    }

    @Composable
    private fun composeScoreRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Score, full-photo and submit are the test screen's only exits. Only the score path
        // rewrites the back stack.
        DynamicTestScreen(
            onNavigateToScore = { grade, level, subject ->
                navigateToTestScore2(navController, grade, level, subject)
            },
            onNavigateToFullPhoto = { name ->
                navigateToFullPhoto2(navController, name)
            },
            onSubmitSuccess = {
                openHomeScreen(navController)
            }
        )
    }

    /**
     * This overload differs from the no-argument openLeaderboard by its signature. It pushes the
     * Leaderboard route with test and schedule ids, not the LeaderboardRoute object.
     */
    private fun openLeaderboard(navController: NavController, testId: String, scheduleId: String) {
        NavRouter.navigate(navController, Leaderboard(testId, scheduleId))
    }

    /**
     * The three ids go positionally into SolutionVideoViewer, which is then pushed plainly and not
     * as a replacement.
     */
    private fun openSolutionVideo2(navController: NavController, testId: String, scheduleId: String, questionId: String) {
        NavRouter.navigate(navController, SolutionVideoViewer(testId, scheduleId, questionId))
    }

    /**
     * The attempt number stays an Int through to AnswerDetail.
     */
    private fun openAnswerDetail(navController: NavController, testId: String, attemptNo: Int) {
        NavRouter.navigate(navController, AnswerDetail(testId, attemptNo))
    }

    /**
     * Closing the score screen pops one entry when resumed.
     */
    private fun closeHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun testScoreContent(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Each callback is remembered against the controller, so TestScoreScreen sees stable
        // lambda instances across recompositions.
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
        // Named arguments tie each remembered callback to its parameter whatever the declaration
        // order.
        TestScoreScreen(
            onLeaderboard = onLeaderboard,
            onSolutionVideo = onSolutionVideo,
            onAnswerDetail = onAnswerDetail,
            onClose = onClose,
        )
    }

    /**
     * Back from an attendance sub-page pops one AttendanceRoute entry when resumed.
     */
    private fun goBackFromAttendance(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Every attendance sub-page is a new AttendanceRoute entry, so the back stack walks through
     * the pages in reverse.
     */
    private fun navigateToAttendance(navController: NavController, screen: String, argument: String?) {
        NavRouter.navigate(navController, AttendanceRoute(screen, argument))
    }

    @Composable
    private fun attendanceDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The screen and argument are decoded from this entry. The argument may be null.
        val route = entry.toRoute<AttendanceRoute>()
        val screen = route.screen
        val argument = route.argument
        val onBack = { goBackFromAttendance(navController) }
        val onNavigate = { target: String, value: String? -> navigateToAttendance(navController, target, value) }
        // NavCallbacks bundles back and navigate in that order for attendanceRouteScreen.
        attendanceRouteScreen(screen, argument, NavCallbacks(onBack, onNavigate))
    }

    /**
     * Back from an HR sub-page pops one entry when resumed.
     */
    private fun goBackFromHr(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Pushes HrRoute with the target screen key and the optional argument.
     */
    private fun navigateToHr(navController: NavController, screen: String, argument: String?) {
        NavRouter.navigate(navController, HrRoute(screen, argument))
    }

    @Composable
    private fun hrDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // screen and argument come from this entry, and argument may be null.
        val route = entry.toRoute<HrRoute>()
        val screen = route.screen
        val argument = route.argument
        val onBack = { goBackFromHr(navController) }
        val onNavigate = { target: String, value: String? -> navigateToHr(navController, target, value) }
        // ScreenCallbacks takes back first and navigate second.
        HrScreens.HrRouteScreen(screen, argument, ScreenCallbacks(onBack, onNavigate))
    }

    @Composable
    private fun staffDestination(navController: NavController, entry: NavBackStackEntry) {
        // Destructuring takes staffId, staffType and source by position from StaffRoute.
        val (staffId, staffType, source) = entry.toRoute<StaffRoute>()
        // StaffActions is built positionally: back, open staff, open course, open photo, open
        // annotation. Reordering the lambdas would change which action fires.
        staffRouteScreen(
            staffId = staffId,
            staffType = staffType,
            source = source,
            actions = StaffActions(
                { onStaffBack(navController) },
                { id, type, src -> navigateToStaff(navController, id, type, src) },
                { courseId, isPackage -> navigateToCourseDetail(navController, courseId, isPackage) },
                { url -> navigateToFullPhoto2(navController, url) },
                { paperId -> NavRouter.navigate(navController, PdfAnnotation(paperId)) },
            ),
        )
    }

    /**
     * Back from a staff page pops one entry when resumed.
     */
    private fun onStaffBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * staffType and source may be null and are stored as given. Another StaffRoute is stacked on
     * top of the current one.
     */
    private fun navigateToStaff(
        navController: NavController,
        staffId: String,
        staffType: String?,
        source: String?,
    ) {
        NavRouter.navigate(
            navController,
            StaffRoute(
                staffId = staffId,
                staffType = staffType,
                source = source,
            ),
        )
    }

    /**
     * Example: isPackage true gives CourseDetail(courseId, "PACKAGE"). False gives "COURSE".
     */
    private fun navigateToCourseDetail(
        navController: NavController,
        courseId: String,
        isPackage: Boolean,
    ) {
        NavRouter.navigate(
            navController,
            CourseDetail(
                courseId,
                if (isPackage) "PACKAGE" else "COURSE",
            ),
        )
    }

    /**
     * Back from payroll pops one entry when resumed.
     */
    private fun goBackFromPayroll(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Pushes PayrollRoute with the target key and the optional argument.
     */
    private fun navigateToPayroll(navController: NavController, screen: String, argument: String?) {
        NavRouter.navigate(navController, PayrollRoute(screen, argument))
    }

    @Composable
    private fun payrollDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes this entry's PayrollRoute.
        val route = entry.toRoute<PayrollRoute>()
        val screen = route.screen
        val argument = route.argument
        val onBack = { goBackFromPayroll(navController) }
        val onNavigate = { target: String, value: String? -> navigateToPayroll(navController, target, value) }
        // NavigationHandlers takes back first and navigate second.
        PayrollRouteScreen(screen, argument, NavigationHandlers(onBack, onNavigate))
    }

    /**
     * Unlike the other screen-key helpers, argument is a non-null String here.
     */
    private fun navigateToDelivery(navController: NavController, screen: String, argument: String) {
        NavRouter.navigate(navController, DeliveryRoute(screen, argument))
    }

    /**
     * Back from the address view pops one entry when resumed.
     */
    private fun goBackFromDeliveryAddress(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Back from a single delivery pops one entry when resumed.
     */
    private fun goBackFromDeliveryOne(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * The key "address" must match the first branch of deliveryDestination, or the address view is
     * never chosen.
     */
    private fun sendAddress(navigate: (String, String) -> Unit, value: String) {
        navigate("address", value)
    }

    /**
     * Back from the list pops one entry when resumed.
     */
    private fun goBackFromDelivery(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * The key "one" selects the single-delivery branch of deliveryDestination.
     */
    private fun sendFirstValue(navigate: (String, String) -> Unit, value: String) {
        navigate("one", value)
    }

    /**
     * This sends the same key as sendAddress, so both paths open the address view.
     */
    private fun sendAddressValue(navigate: (String, String) -> Unit, value: String) {
        navigate("address", value)
    }

    @Composable
    private fun deliveryDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // onNavigate always builds a non-null argument, so pushes from here always reach a
        // specific branch.
        val onNavigate = { target: String, value: String -> navigateToDelivery(navController, target, value) }
        val route = entry.toRoute<DeliveryRoute>()
        val screen = route.screen
        // argument may be null when the route came from openDelivery with a null id.
        val argument = route.argument
        // The route's screen key picks the delivery view; without a matching key and value the list is shown
        if (screen == "address" && argument != null) {
            // The smart cast ends here. The local val pins argument as non-null for
            // DeliveryAddressScreen.
            val address: String = argument
            val onBack = { goBackFromDeliveryAddress(navController) }
            DeliveryAddressScreen(address, onBack)
        } else if (screen == "one" && argument != null) {
            // Example: DeliveryRoute("one", "D7") reaches this branch and shows DeliveryScreen for
            // "D7".
            val value: String = argument
            val onBack = { goBackFromDeliveryOne(navController) }
            // An address tap from a single delivery pushes DeliveryRoute("address", text) on top.
            val onAddress = { text: String -> sendAddress(onNavigate, text) }
            DeliveryScreen(value, onBack, onAddress)
        } else {
            // Reached for "list", for any unknown key, and for "one" or "address" with a null
            // argument.
            val onBack = { goBackFromDelivery(navController) }
            val onOpenOne = { text: String -> sendFirstValue(onNavigate, text) }
            val onOpenAddress = { text: String -> sendAddressValue(onNavigate, text) }
            // From the list, a row opens either one delivery or its address, each as a new
            // DeliveryRoute entry.
            myDeliveriesScreen(onBack, onOpenOne, onOpenAddress)
        }
    }

    /**
     * A single conditional pop, used by the results list as its back action.
     */
    private fun goBackFromDeliveryAll(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * The leaderboard's back action, which pops one entry when resumed.
     */
    private fun resetHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun PelleDorDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Course taps reach openCourseDetail2, which upper-cases the type and uses "COURSE" when
        // it is null.
        val onCourseClick = remember(navController) {
            { scheduleId: String, courseType: String? -> openCourseDetail2(navController, scheduleId, courseType) }
        }
        // Collapsing the PelleDor screen pops it when it is resumed.
        val onCollapse = remember(navController) {
            { collapseCard(navController) }
        }
        PelleDorScreen(
            onCourseClick = onCourseClick,
            onCollapse = onCollapse,
        )
    }

    @Composable
    private fun LeaderboardDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // resetHome only pops. It does not reload anything.
        val onReset = remember(navController) {
            { resetHome(navController) }
        }
        LeaderboardScreen(
            goSystemBack = onReset,
        )
    }

    /**
     * Navigates directly on the controller, bypassing NavRouter, with category and type in
     * CategoryCourse's positional order.
     */
    private fun NavController.navigateToCategory(category: String, type: String) {
        navigate(CategoryCourse(category, type))
    }

    // ---------- Notice Screen ----------
    @Composable
    private fun NoticeScreen(navController: NavController) {
        // The course type may be null here. navigateToCourseDetail normalises it.
        val openCourseDetail = remember(navController) {
            { courseId: String, courseType: String? -> navController.navigateToCourseDetail(courseId, courseType) }
        }
        val openCategory = remember(navController) {
            { category: String, type: String -> navController.navigateToCategory(category, type) }
        }
        val openPhoto = remember(navController) {
            { photoUrl: String -> navController.navigateToFullPhoto(photoUrl) }
        }
        // popBackFromCourse is a single conditional pop.
        val popBack = remember(navController) { { navController.popBackFromCourse() } }
        NoticeListScreen(
            goCourseDetail = openCourseDetail,
            goCategoryCourse = openCategory,
            goFullPhotoScreen = openPhoto,
            goSystemBack = popBack
        )
    }

    /**
     * Example: "package" becomes "PACKAGE" and null becomes "COURSE". Locale.ROOT keeps the case
     * mapping independent of the device language, which matters for letters such as i under
     * Turkish rules.
     */
    private fun NavController.navigateToCourseDetail(courseId: String, courseType: String?) {
        val type = courseType?.uppercase(Locale.ROOT) ?: "COURSE"
        navigate(CourseDetail(courseId, type))
    }

    /**
     * Pushes FullPhoto directly with the string unchanged.
     */
    private fun NavController.navigateToFullPhoto(photoUrl: String) {
        navigate(FullPhoto(photoUrl))
    }

    private fun NavController.popBackFromCourse() = popIfCompleted(this)

    // ---------- Photo Gallery Screen ----------
    @Composable
    private fun PhotoGalleryScreen(navController: NavController) {
        // Photo taps push FullPhoto on top of the answer detail.
        val openFullPhoto = remember(navController) {
            { photoUrl: String -> navController.navigateToFullPhoto(photoUrl) }
        }
        val popBack = remember(navController) { { navController.popBackFromPhoto() } }
        // The answer detail screen is referenced by its package-qualified name and gets only photo
        // and back callbacks.
        answerdetail.AnswerDetailScreen(
            goFullPhotoScreen = openFullPhoto,
            goSystemBack = popBack
        )
    }

    private fun NavController.popBackFromPhoto() = popIfCompleted(this)

    /**
     * Named arguments put url and title in the matching PdfViewer fields.
     */
    private fun openPdfViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, PdfViewer(url = url, title = title))
    }

    /**
     * The url goes into VideoViewer's videoUrl field.
     */
    private fun openVideoViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, VideoViewer(videoUrl = url, title = title))
    }

    /**
     * Pushes Instructor with the id through NavRouter.
     */
    private fun openInstructorDetail(navController: NavController, instructorId: String) {
        NavRouter.navigate(navController, Instructor(instructorId = instructorId))
    }

    /**
     * Example: type "package" becomes "PACKAGE", and null becomes "COURSE", in paymentType.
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

    /**
     * Uses the same type normalisation as openPayment. The route goes to NavRouter.navigateDelayed
     * instead of navigate.
     */
    private fun openCourseDetail(navController: NavController, itemId: String, type: String?) {
        val courseType = (type ?: "COURSE").uppercase(Locale.ROOT)
        NavRouter.navigateDelayed(
            navController,
            CourseDetail(
                courseId = itemId,
                courseType = courseType,
            ),
        )
    }

    /**
     * Named arguments put url and title in the matching HtmlViewer fields.
     */
    private fun openHtmlViewer(navController: NavController, url: String, title: String) {
        NavRouter.navigate(navController, HtmlViewer(url = url, title = title))
    }

    /**
     * Back from course detail pops one entry when resumed.
     */
    private fun navigateBack(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun renderCourseDetailScreen(navController: NavController) {
        // Payment result stored in the saved state of the current back stack entry.
        val paymentResult: Boolean? = navController.currentBackStackEntry
            ?.savedStateHandle
            ?.get<Boolean>("paymentResult")

        // isPurchased stays null until a payment screen above has written paymentResult.
        // goHtmlViewerScreen receives (title, html) and passes html as the viewer's url.
        CourseDetailScreen(
            isPurchased = paymentResult,
            goPdfViewer = { url, title, course -> NavRouter.navigate(navController, PdfViewer(url, title, course)) },
            goVideoViewer = { url, title -> openVideoViewer(navController, url, title) },
            goTestInstruction = { testId, testName, courseId ->
                openTestInstruction(navController, testId, testName, courseId)
            },
            goInstructorScreen = { instructorId -> openInstructorDetail(navController, instructorId) },
            goPaymentScreen = { itemId, amount, type -> openPayment(navController, itemId, amount, type) },
            goCourseDetail = { itemId, type -> openCourseDetail(navController, itemId, type) },
            goHtmlViewerScreen = { title, html -> openHtmlViewer(navController, html, title) },
            goSystemBack = { navigateBack(navController) },
        )
    }

    /**
     * EditProfileScreen's back action, a single conditional pop.
     */
    private fun exitToHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun composeProfileRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The profile editor gets only a back callback.
        EditProfileScreen(
            onNavigateBack = {
                exitToHome(navController)
            }
        )
    }

    /**
     * Back from downloads pops one entry when resumed.
     */
    private fun goBack2(navController: NavController) { popIfCompleted(navController) }

    @Composable
    private fun DownloadsDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The callback receives title then path, but NoInternetVideoViewer is built with path
        // first.
        val onOpenOfflineVideo = remember(navController) {
            { title: String, path: String -> navController.navigate(NoInternetVideoViewer(path, title)) }
        }
        // The PDF callback also receives title first and swaps the values for openPdfViewer2,
        // which expects url then title.
        val onOpenPdfViewer = remember(navController) {
            { title: String, urlOrPath: String -> openPdfViewer2(navController, urlOrPath, title) }
        }
        val onBack = remember(navController) {
            { goBack2(navController) }
        }
        DownloadsScreen(
            onOpenVideo = onOpenOfflineVideo,
            onOpenPdf = onOpenPdfViewer,
            onBack = onBack,
        )
    }

    /**
     * Back from the policies screen pops one entry when resumed.
     */
    private fun dismissHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun DismissSheetDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Remembered per controller, like the other back actions.
        val onDismiss = remember(navController) {
            { dismissHome(navController) }
        }
        PoliciesScreen(
            goSystemBack = onDismiss,
        )
    }

    /**
     * Despite its name, this only pops one entry when resumed.
     */
    private fun reloadHome(navController: NavController) {
        popIfCompleted(navController)
    }

    @Composable
    private fun TransactionListDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // TransactionList's onReload is wired to this single pop.
        val onReload = remember(navController) {
            { reloadHome(navController) }
        }
        TransactionList(
            onReload = onReload,
        )
    }

    /**
     * Back from the learning history pops one entry when resumed.
     */
    private fun popBackFromMcqInstruction(navController: NavController) { popIfCompleted(navController) }

    /**
     * The subject goes into TestInstruction's courseId, and mode is fixed to "MCQ".
     */
    private fun navigateToMcqInstruction(navController: NavController, testId: String, subject: String) {
        NavRouter.navigate(navController, TestInstruction(testId = testId, courseId = subject, mode = "MCQ"))
    }

    @Composable
    private fun McqInstructionDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // LearnHistoryScreen's test callback passes testId and subject into the instruction route.
        LearnHistoryScreen(
            goBack = { popBackFromMcqInstruction(navController) },
            onOpenTest = { testId, subject ->
                navigateToMcqInstruction(navController, testId, subject)
            },
        )
    }

    /**
     * Back from progress pops one entry when resumed.
     */
    private fun popBackFromLearnProgress(navController: NavController) { popIfCompleted(navController) }

    /**
     * Builds the same TestInstruction as navigateToMcqInstruction.
     */
    private fun navigateToMcqTest(navController: NavController, testId: String, subject: String) {
        NavRouter.navigate(navController, TestInstruction(testId = testId, courseId = subject, mode = "MCQ"))
    }

    @Composable
    private fun LearnProgressDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // courseId from this entry is passed through, so progress can be scoped to one course or
        // left at the route's default.
        val route = backStackEntry.toRoute<LearnProgressRoute>()
        LearnProgressScreen(
            onBack = { popBackFromLearnProgress(navController) },
            onNavigateToMcqInstruction = { testId, subject ->
                navigateToMcqTest(navController, testId, subject)
            },
            courseId = route.courseId,
        )
    }

    @Composable
    private fun reelsDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The route type is inferred from the declared val type.
        val route: ReelsRoute = entry.toRoute()
        // The handler is read during composition, because LocalUriHandler.current can only be read
        // there, and the callbacks below capture it.
        val uriHandler = LocalUriHandler.current
        // Targets used when a tapped app link is resolved inside the reels screen.
        val callbacks = NavigationCallbacks(
            goTab = { },
            goSearch = { navController.navigate(Search()) },
            goAskAi = { navController.navigate(ReelsDetail) },
            goDownloads = { navController.navigate(InstructorRoute) },
            goTransactions = { navController.navigate(LeaderboardRoute) },
            goProgress = { navController.navigate(LearnProgressRoute()) },
            goResults = { navController.navigate(TestRoute) },
            goPracticeTests = { navController.navigate(LearnRoute) },
            goEditProfile = { navController.navigate(PaymentRoute) },
            goCourse = { id, isPackage ->
                navController.navigate(CourseDetail(courseId = id, courseType = if (isPackage) "PACKAGE" else "COURSE"))
            },
            goCategory = { title, id -> navController.navigate(CategoryCourse(id, title)) },
            goReel = { id -> navController.navigate(route.copy(contentFeed = id)) },
            openUri = { url -> runCatching { uriHandler.openUri(url) } }
        )
        // Course links inside reels map isPackage to "PACKAGE" or "COURSE", the same as
        // navigateToCourseDetail.
        ReelsScreen(
            contentFeed = route.contentFeed,
            myActivityFeed = route.myActivityFeed,
            interactiveEnabled = true,
            onBack = { popIfCompleted(navController) }, onOpenDestinationV = { navController.navigate(HrDetail) },
            onOpenAppLink = { it.openAppLink(callbacks) },
            onOpenCourseDetail = { courseId, isPackage ->
                navController.navigate(
                    CourseDetail(
                        courseId = courseId,
                        courseType = if (isPackage) "PACKAGE" else "COURSE"
                    )
                )
            }
        )
    }

    @Composable
    private fun NowPlayingDestination(navController: NavController) {
        // The only callback on the now-playing screen pops it.
        NowPlayingScreen(onBack = { onNowPlayingBack(navController) })
    }

    @Composable
    private fun SavedReelsDestination(navController: NavController) {
        // A tapped saved reel is pushed as a new ReelsRoute with only its reel id.
        SavedReelsScreen(
            onBack = { onSavedReelsBack(navController) },
            onReelClick = { reelId -> navigateToReels(navController, reelId) },
        )
    }

    /**
     * Back from now playing pops one entry when resumed.
     */
    private fun onNowPlayingBack(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Back from saved reels pops one entry when resumed.
     */
    private fun onSavedReelsBack(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun navigateToReels(
        navController: NavController,
        reelId: String,
    ) {
        // ReelsRoute is built positionally with only the reel id, so its other parameters keep
        // their defaults.
        NavRouter.navigate(navController, ReelsRoute(reelId))
    }

    /**
     * Back from search pops one entry when resumed.
     */
    private fun popBackFromCourseDetail(navController: NavController) { popIfCompleted(navController) }

    private fun navigateToTestInstruction(navController: NavController, testId: String, title: String, courseId: String) {
        // Example: an empty courseId is turned into null by ifEmpty, so the route carries no
        // course. Any other value is kept.
        NavRouter.navigate(navController, TestInstruction(testId = testId, testName = title, courseId = courseId.ifEmpty { null }))
    }

    @Composable
    private fun CourseDetailDestination(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // SearchScreen's course results go through navigateToCourseDetail, which upper-cases the
        // type with Locale.ROOT.
        SearchScreen(
            goBack = { popBackFromCourseDetail(navController) },
            goVideoViewer = { videoId, title ->
                openVideoViewer(navController, videoId, title)
            },
            goPdfViewer = { pdfId, title ->
                openPdfViewer(navController, pdfId, title)
            },
            goTestInstruction = { testId, title, courseId ->
                navigateToTestInstruction(navController, testId, title, courseId)
            },
            goCourseDetail = { courseId, courseType ->
                navController.navigateToCourseDetail(courseId, courseType)
            },
        )
    }

    @Composable
    private fun homeCourseButtons(
        navController: NavController,
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Kotlin's uppercase() uses the invariant locale, so "course" becomes "COURSE" whatever
        // the device language.
        ElbeRelScreen(
            goCourseDetail = remember(navController) {
                { courseId: String, courseType: String ->
                    navController.navigate(com.selvario.home.navigation.CourseDetail(courseId, courseType.uppercase()))
                }
            },
            goSystemBack = remember(navController) { { popIfCompleted(navController) } }
        )
    }

    /**
     * Back from accounts pops one entry when resumed.
     */
    private fun goBackFromAccounts(navController: NavController) {
        popIfCompleted(navController)
    }

    /**
     * Pushes AccountsRoute with the target key and the optional argument.
     */
    private fun navigateToAccounts(navController: NavController, screen: String, argument: String?) {
        NavRouter.navigate(navController, AccountsRoute(screen, argument))
    }

    @Composable
    private fun accountsDestination(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes this entry's AccountsRoute.
        val route = entry.toRoute<AccountsRoute>()
        val screen = route.screen
        val argument = route.argument
        val onBack = { goBackFromAccounts(navController) }
        val onNavigate = { target: String, value: String? -> navigateToAccounts(navController, target, value) }
        // CallbackPair takes back first and navigate second.
        AccScreens.AccountsRouteScreen(screen, argument, CallbackPair(onBack, onNavigate))
    }

    private fun openDeliveryRoute(navController: NavController, deliveryId: String) {
        NavRouter.navigate(navController, DeliveryRoute(screen = "one", argument = deliveryId))
    }

    private fun openSearch(navController: NavController, query: String, type: String) {
        NavRouter.navigate(navController, Search(query = query, type = type))
    }

    private fun navigateUp(navController: NavController) {
        popIfCompleted(navController)
    }

    // Search
    private fun openSearch(navController: NavController) {
        // Uses Search's default arguments, so search opens without a preset query.
        NavRouter.navigate(navController, Search())
    }

    private fun openProfile(navController: NavController) {
        // Goes through NavRouter, as the other member helpers do.
        NavRouter.navigate(navController, ProfileRoute)
    }

    private fun openHrDetail(navController: NavController) {
        // HrDetail is registered above as the saved reels screen.
        NavRouter.navigate(navController, HrDetail)
    }

    private fun openLeaderboard(navController: NavController) {
        // Pushes the LeaderboardRoute object, the transaction list.
        NavRouter.navigate(navController, LeaderboardRoute)
    }

    private fun openLearnProgress(navController: NavController) {
        // The default LearnProgressRoute() leaves courseId at its default value.
        NavRouter.navigate(navController, LearnProgressRoute())
    }

    private fun openLearn(navController: NavController) {
        // Pushes LearnRoute through NavRouter.
        NavRouter.navigate(navController, LearnRoute)
    }

    private fun openInstructor(navController: NavController) {
        // Pushes the InstructorRoute object, which is registered above as downloads.
        NavRouter.navigate(navController, InstructorRoute)
    }

    private fun openPayment(navController: NavController) {
        NavRouter.navigate(navController, PaymentRoute)
    }

    private fun openCourseDetail(navController: NavController, courseId: String, isPackage: Boolean) {
        NavRouter.navigate(navController, CourseDetail(courseId, if (isPackage) "PACKAGE" else "COURSE"))
    }

    private fun openCategoryCourse(navController: NavController, categoryId: String, title: String) {
        NavRouter.navigate(navController, CategoryCourse(categoryId, title))
    }

    // Only navigates when a reel other than the current one is selected.
    private fun openReel(route: ReelsRoute, navController: NavController, reelId: String) {
        if (reelId != route.reelId) {
            NavRouter.navigate(navController, ReelsRoute(reelId))
        }
    }

    // Links that cannot be opened are ignored.
    private fun openLink(scope: AnimatedContentScope, uriHandler: UriHandler, url: String) {
        scope.runCatching { uriHandler.openUri(url) }
    }

    private fun handleBack(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun openTest(navController: NavController) {
        NavRouter.navigate(navController, TestRoute)
    }

    /**
     * Example: "package" becomes "PACKAGE" and null becomes "COURSE". uppercase() without a locale
     * is invariant in Kotlin.
     */
    private fun openCourseDetail2(navController: NavController, scheduleId: String, courseType: String?) {
        val normalizedType = courseType?.uppercase() ?: "COURSE"
        NavRouter.navigate(navController, CourseDetail(scheduleId, normalizedType))
    }

    /**
     * Pops the PelleDor screen when it is resumed.
     */
    private fun collapseCard(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun openCourseDetailWithType(navController: NavController, batchScheduleId: String, subjectType: String?) {
        val normalizedType = subjectType?.uppercase() ?: "COURSE"
        NavRouter.navigate(navController, CourseDetail(batchScheduleId, normalizedType))
    }

    private fun refreshHome(navController: NavController) {
        popIfCompleted(navController)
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

/**
 * Nests every home destination under a graph whose route is NowPlayingRoute and whose start is
 * HomeRoute. navigateToAuth pops exactly this graph.
 */
fun NavGraphBuilder.setupHomeGraph(navController: NavController) {
    // startDestination = HomeRoute means navigating to the graph route shows the home screen
    // first.
    navigation<NowPlayingRoute>(startDestination = HomeRoute) {
        // The builder's receiver is the nested graph, so every registration above lands inside it.
        HomeNavigationGraph.homeDestinations(navController, this)
    }
    // The feature graph is added beside the nested graph, not inside it, so popping the home graph
    // leaves it registered.
    featureGraph(navController)
}

// Pops the back stack only while the current entry is resumed.
fun popIfCompleted(navController: NavController) {
    // While an entry is still entering or leaving, it is not RESUMED. A repeated back tap during
    // an animation is therefore ignored instead of popping a second screen. A null current entry
    // skips the pop as well.
    if (navController.currentBackStackEntry?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
        // Pops just the top entry, and the Boolean result is discarded.
        navController.popBackStack()
    }
}

// Leaves the home graph entirely and opens the auth graph.
private fun navigateToAuth(navController: NavController) {
    // Opens the auth graph with popUpTo on the home graph's route.
    navController.navigate(AuthGraph) {
        // inclusive removes the graph entry as well, so Back from auth cannot return to any home
        // screen.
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

/**
 * The four strings go to PelleDor positionally, in the order homeGraph receives them.
 */
private fun openPelleDor(
    navController: NavController,
    storeName: String,
    districtName: String,
    sectionName: String,
    sectionId: String,
) {
    navController.navigate(PelleDor(storeName, districtName, sectionName, sectionId))
}

/**
 * Pushes SectionCategory with the one section name.
 */
private fun openSectionCategory(
    navController: NavController,
    sectionName: String
) {
    navController.navigate(SectionCategory(sectionName))
}

/**
 * The policy type stays an Int in the route.
 */
private fun openPolicies(navController: NavController, policyType: Int) {
    navController.navigate(Policies(policyType))
}

/**
 * Navigates directly on the controller, not through NavRouter, with url and title positional.
 */
private fun openVideoViewer2(navController: NavController, url: String, title: String) {
    navController.navigate(VideoViewer(url, title))
}

/**
 * CourseRoute is registered above as the audio home screen.
 */
private fun openCourses(navController: NavController) {
    navController.navigate(CourseRoute)
}

/**
 * Example: "package" becomes "PACKAGE" and null becomes "COURSE", using Locale.ROOT.
 */
private fun openCourseDetail3(
    navController: NavController,
    courseId: String,
    courseType: String?
) {
    navController.navigate(CourseDetail(courseId, courseType?.uppercase(Locale.ROOT) ?: "COURSE"))
}

/**
 * Also used by downloads, with url and title swapped back into this order.
 */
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

/**
 * NoticeList carries the one string given.
 */
private fun openNoticeList(
    navController: NavController,
    deptId: String
) {
    navController.navigate(NoticeList(deptId))
}

/**
 * The string is passed into FullPhoto unchanged.
 */
private fun openFullPhoto(navController: NavController, imageB64: String) {
    navController.navigate(FullPhoto(imageB64))
}

/**
 * courseId is passed as given, so an empty string stays empty here, unlike
 * navigateToTestInstruction.
 */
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

/**
 * Used by the chat list, home and chatThreadRoute's full-photo path's neighbours. The chat id and
 * title go positionally into ChatThread.
 */
private fun openChatThread(navController: NavController, chatId: String, title: String) {
    navController.navigate(ChatThread(chatId, title))
}

/**
 * Pushes the chat list.
 */
private fun openChat(navController: NavController) {
    navController.navigate(ChatRoute)
}

private fun openLearn(navController: NavController) {
    navController.navigate(LearnRoute)
}

private fun openLearnProgress(navController: NavController) {
    navController.navigate(LearnProgressRoute())
}

/**
 * The single argument fills only contentFeed. The reel id keeps its default.
 */
private fun openReels(navController: NavController, courseId: String) {
    navController.navigate(ReelsRoute(contentFeed = courseId))
}

/**
 * A null reelId is allowed and passed through to the route.
 */
private fun openReelsWithId(
    navController: NavController,
    courseId: String,
    reelId: String?
) {
    navController.navigate(ReelsRoute(reelId = reelId, contentFeed = courseId))
}

/**
 * Pushes the TestRoute results list.
 */
private fun openTests(navController: NavController) {
    navController.navigate(TestRoute)
}

/**
 * Pushes PaymentRoute, the profile editor.
 */
private fun openPayments(navController: NavController) {
    navController.navigate(PaymentRoute)
}

// Without an id the delivery list opens, otherwise the single delivery.
private fun openDelivery(navController: NavController, deliveryId: String?) {
    // Example: openDelivery(nav, null) pushes DeliveryRoute("list", null), and "D7" pushes
    // DeliveryRoute("one", "D7").
    navController.navigate(DeliveryRoute(if (deliveryId == null) "list" else "one", deliveryId))
}

/**
 * type becomes the attendance screen key and staffId the optional argument.
 */
private fun openAttendance(navController: NavController, type: String, staffId: String?) {
    navController.navigate(AttendanceRoute(type, staffId))
}

/**
 * type becomes the HR screen key and staffId the optional argument.
 */
private fun openHr(navController: NavController, type: String, staffId: String?) {
    navController.navigate(HrRoute(type, staffId))
}

/**
 * Pushes PayrollRoute(type, staffId). A null staffId is kept.
 */
private fun openPayroll(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigate(PayrollRoute(type, staffId))
}

/**
 * Pushes AccountsRoute(type, staffId). A null staffId is kept.
 */
private fun openAccounts(
    navController: NavController,
    type: String,
    staffId: String?
) {
    navController.navigate(AccountsRoute(type, staffId))
}

/**
 * Pushes the WalletRoute object directly.
 */
private fun openWallet(navController: NavController) {
    navController.navigate(WalletRoute)
}

/**
 * The single string fills AudioBookRoute's first constructor parameter.
 */
private fun openAudioBook(navController: NavController, courseId: String) {
    navController.navigate(AudioBookRoute(courseId))
}

/**
 * Both strings go positionally into AudioListRoute, which AudioListDestination reads back as kind
 * and title.
 */
private fun openAudioList(navController: NavController, courseId: String, folderId: String) {
    navController.navigate(AudioListRoute(courseId, folderId))
}

/**
 * The three values map by position onto StaffRoute, which staffDestination reads back as staffId,
 * staffType and source.
 */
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
