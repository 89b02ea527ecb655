package com.selvario.home.navigation

import kotlinx.serialization.Serializable

/*
 * The routes of the home graph (app.home.graph.HomeNavigationGraph), the app's tab routes and the
 * offline routes App.kt opens. The fields are the ones the home graph's screens read and write;
 * a destination that takes no arguments is an object.
 */

// Tabs (app/home/BottomNavItems.kt) and the graph's first screen.
@Serializable
data object HomeRoute

@Serializable
data object LibraryRoute

@Serializable
data object NotificationsRoute

@Serializable
data object ProfileRoute

/** The nested home graph of setupHomeGraph; popped when leaving for the auth graph. */
@Serializable
data object NowPlayingRoute

// Offline flow of App.kt.
@Serializable
data object NoInternetRoute

@Serializable
data object DownloadsRoute

@Serializable
data class NoInternetVideoViewer(
    val path: String,
    val title: String,
)

@Serializable
data class NoInternetPdfViewer(
    val path: String,
    val title: String,
)

// Opened from App.kt's call and audio overlays.
@Serializable
data object CallRoute

@Serializable
data object AudioPlayerRoute

/** courseType is "COURSE" or "PACKAGE" (or another content type, upper-cased). */
@Serializable
data class CourseDetail(
    val courseId: String,
    val courseType: String,
)

@Serializable
data class ChatThread(
    val chatId: String,
    val title: String,
)

@Serializable
data object ChatRoute

@Serializable
data object DeliveryDetail

@Serializable
data class OfficeChat(
    val chatId: String,
    val title: String,
)

@Serializable
data object OfficeChatRoute

@Serializable
data object ReelsDetail

/**
 * The reels feed. contentFeed names the feed (a course's reels), myActivityFeed the user's own
 * activity feed; reelId is the reel to open first.
 */
@Serializable
data class ReelsRoute(
    val reelId: String? = null,
    val contentFeed: String? = null,
    val myActivityFeed: String? = null,
)

@Serializable
data object ReelsListRoute

@Serializable
data class StaffRoute(
    val staffId: String,
    val staffType: String? = null,
    val source: String? = null,
)

@Serializable
data object CourseRoute

@Serializable
data class AudioBookRoute(
    val audioId: String,
    val source: String? = null,
)

@Serializable
data class AudioListRoute(
    val kind: String,
    val title: String,
)

@Serializable
data object HrDetail

// The office sections: screen is the section's screen key, argument its value (may be null).
@Serializable
data class HrRoute(
    val screen: String,
    val argument: String? = null,
)

@Serializable
data class PayrollRoute(
    val screen: String,
    val argument: String? = null,
)

@Serializable
data class AccountsRoute(
    val screen: String,
    val argument: String? = null,
)

@Serializable
data class AttendanceRoute(
    val screen: String,
    val argument: String? = null,
)

/** screen is "list", "one" (argument = the delivery id) or "address" (argument = the address). */
@Serializable
data class DeliveryRoute(
    val screen: String,
    val argument: String? = null,
)

@Serializable
data object WalletRoute

@Serializable
data object TestRoute

@Serializable
data object LearnRoute

@Serializable
data class LearnProgressRoute(
    val courseId: String? = null,
)

@Serializable
data class ChatVideo(
    val videoId: String,
)

@Serializable
data class Search(
    val query: String? = null,
    val type: String? = null,
)

/**
 * Test instruction. Each opener fills the fields it knows: from a course testName and courseId,
 * from learn and search courseId and mode, from the video viewers categoryId (and endDateTime).
 */
@Serializable
data class TestInstruction(
    val testId: String,
    val testName: String? = null,
    val courseId: String? = null,
    val mode: String? = null,
    val categoryId: String? = null,
    val endDateTime: String? = null,
)

@Serializable
data class TestTaking(
    val testId: String,
    val subject: String,
)

@Serializable
data class SubjectiveTestTaking(
    val testId: String,
)

@Serializable
data class TestScore(
    val testId: String,
    val attemptId: String? = null,
    val title: String? = null,
)

@Serializable
data class HtmlViewer(
    val url: String,
    val title: String,
)

@Serializable
data class FullPhoto(
    val imagePath: String,
)

@Serializable
data object PaymentRoute

/** paymentType is upper-cased, "COURSE" when none is given. */
@Serializable
data class Payment(
    val itemId: String,
    val amount: String,
    val paymentType: String,
)

/** The in-app eSewa flow's splash, opened from the payment screen with the server's order. */
@Serializable
data class EsewaPaymentFlow(
    val merchantId: String,
    val secretKey: String,
    val isProduction: Boolean,
    val amount: String,
    val productName: String,
    val productId: String,
    val callbackUrl: String,
    val url: String,
)

/** The eSewa flow's graph, holding its splash, log-in and confirm screens. */
@Serializable
data object HomeRoute2

/** The eSewa log-in, with the order the splash got the merchant's token for. */
@Serializable
data class EsewaLogin(
    val merchantAuthToken: String,
    val amount: String,
    val productName: String,
    val productId: String,
    val callbackUrl: String,
    val environment: String,
    val thumbnailUrl: String,
)

/** The eSewa confirm screen for the session that the log-in opened. */
@Serializable
data class EsewaConfirm(
    val sessionToken: String,
    val amount: String,
    val productName: String,
    val productId: String,
    val callbackUrl: String,
    val thumbnailUrl: String,
)

@Serializable
data class PdfViewer(
    val url: String,
    val title: String,
    val courseName: String? = null,
)

@Serializable
data class VideoViewer(
    val videoUrl: String,
    val title: String,
)

@Serializable
data class SolutionVideoViewer(
    val questionId: String,
    val solutionId: String,
    val questionNumber: String,
)

@Serializable
data class CategoryCourse(
    val categoryId: String,
    val title: String,
)

@Serializable
data object InstructorRoute

@Serializable
data class Instructor(
    val instructorId: String,
)

/** policyType 1, 2 or 3 picks the policy page. */
@Serializable
data class Policies(
    val policyType: Int,
)

@Serializable
data class PelleDor(
    val storeName: String,
    val districtName: String,
    val sectionName: String,
    val sectionId: String,
)

@Serializable
data class Leaderboard(
    val courseId: String,
    val period: String,
)

@Serializable
data object LeaderboardRoute

@Serializable
data class SectionCategory(
    val sectionName: String,
)

@Serializable
data class NoticeList(
    val deptId: String,
)

@Serializable
data class PdfAnnotation(
    val paperId: String,
)

@Serializable
data class AnswerDetail(
    val testId: String,
    val attemptNo: Int,
)
