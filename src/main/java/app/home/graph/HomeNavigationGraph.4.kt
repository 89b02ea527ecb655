package app.home.graph

import androidx.navigation.NavController
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.UriHandler
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.calls.ui.CallHistory
import app.chat.ui.AiChatScreen
import app.chat.ui.ChatCardRouter
import app.chat.ui.ChatThreadScreen
import com.selvario.chat.ChatController.ChatControllerHolder
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.ChatVideo
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.FullPhoto
import com.selvario.home.navigation.HrDetail
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.LearnProgressRoute
import com.selvario.home.navigation.LearnRoute
import com.selvario.home.navigation.OfficeChat
import com.selvario.home.navigation.PaymentRoute
import com.selvario.home.navigation.ProfileRoute
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.TestRoute
import app.navigation.NavRouter
import office.OfficeChatScreen
import office.OfficeInboxScreen
import java.util.Locale

object HomeNavigationGraph {

    @Composable
    private fun chatThreadRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // toRoute decodes this entry's arguments into ChatThread, so the entry must belong to a
        // ChatThread destination.
        val thread = entry.toRoute<ChatThread>()
        val chatId = thread.chatId
        val title = thread.title

        val onBack = { popIfCompleted(navController) }
        val onOpenFull = { mediaId: String -> openFullPhoto(navController, mediaId) }
        val onOpenChatVideo = { mediaId: String -> openChatVideo(navController, mediaId) }
        // chatId and title here are the lambda's own parameters and shadow the ones decoded above.
        // The new ChatThread is pushed on top of this one, not swapped in.
        val onOpenChatThread = { chatId: String, title: String ->
            NavRouter.navigate(navController, ChatThread(chatId, title))
        }
        ChatThreadScreen(
            chatId,
            title,
            onBack,
            onOpenFull,
            onOpenChatVideo,
            onOpenChatThread,
            ChatCardRouter.rememberCardOpener(navController)
        )
    }

    @Composable
    private fun officeInboxRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack = { popIfCompleted(navController) }
        val onOpen = { assignmentId: String, title: String ->
            NavRouter.navigate(navController, OfficeChat(assignmentId, title))
        }
        OfficeInboxScreen(
            onBack,
            onOpen
        )
    }

    private fun openFullPhoto(navController: NavController, mediaId: String) {
        NavRouter.navigate(navController, FullPhoto(mediaId))
    }

    private fun openChatVideo(navController: NavController, chatVideoId: String) {
        NavRouter.navigate(navController, ChatVideo(chatVideoId))
    }

    @Composable
    private fun officeChatRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The entry must belong to an OfficeChat destination for this decode to match its
        // arguments.
        val chat = entry.toRoute<OfficeChat>()
        val chatId = chat.chatId
        val title = chat.title

        val onBack = { popIfCompleted(navController) }
        val onOpenFull = { mediaId: String -> openFullPhoto(navController, mediaId) }
        val onOpenChatVideo = { mediaId: String -> openChatVideo(navController, mediaId) }
        // chatId and title here shadow the decoded ones, so the target comes from the caller's
        // arguments. The new OfficeChat is pushed on top of the current one.
        val onOpenOfficeChat = { chatId: String, title: String ->
            NavRouter.navigate(navController, OfficeChat(chatId, title))
        }
        OfficeChatScreen(
            chatId,
            title,
            onBack,
            onOpenFull,
            onOpenChatVideo,
            onOpenOfficeChat,
            ChatCardRouter.rememberCardOpener(navController)
        )
    }

    @Composable
    private fun callHistoryRoute(navController: NavController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val onBack = { popIfCompleted(navController) }
        // Office chats and regular chat threads open different destinations.
        val onOpenChat = { chatId: String, title: String, isOffice: Boolean ->
            if (isOffice) {
                NavRouter.navigate(navController, OfficeChat(chatId, title))
            } else {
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
        val onBack = { popIfCompleted(navController) }
        AiChatScreen(
            onBack,
            ChatCardRouter.rememberCardOpener(navController)
        )
    }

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
