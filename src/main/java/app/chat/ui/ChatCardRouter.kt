/*
 * Turns taps on chat cards into actions. rememberCardOpener reads the URI handler, the chat store
 * from chatStore() and a coroutine scope during composition, then builds a lambda that switches on
 * the card's openTarget string. Most branches navigate through NavRouter with ids and titles taken
 * from the card. Others open a URI, pop back to the chat route and post values to ChatController
 * streams, or start a chat lookup on the scope and navigate once it succeeds. A card that lacks
 * the id its branch needs, or has an unlisted target, produces no effect.
 */
package app.chat.ui

import com.selvario.chat.ChatController
import com.selvario.chat.ChatCardItem
import com.selvario.home.navigation.CategoryCourse
import com.selvario.home.navigation.ChatRoute
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.Instructor
import com.selvario.home.navigation.InstructorRoute
import com.selvario.home.navigation.LeaderboardRoute
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.Payment
import com.selvario.home.navigation.PaymentRoute
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.VideoViewer
import app.navigation.NavRouter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalUriHandler
import androidx.navigation.NavController

import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

/**
 * Builds a card-tap handler that turns a [ChatCardItem] into the matching side-effect,
 * chosen by its `openTarget`: navigate to a destination, open a link or the dialer,
 * or join a meeting.
 */
@Composable
fun rememberCardOpener(navController: NavController): (ChatCardItem, CardAction) -> Unit {
    val uriHandler = LocalUriHandler.current
    val chatStore = chatStore()
    val scope = rememberCoroutineScope()

    // Only navController keys the remember, so the lambda is rebuilt only when the controller
    // changes. It keeps the uriHandler, chatStore and scope from the composition that built it.
    return remember(navController) {
        fun openUri(url: String?) {
            // A null or blank URL returns at once, so a support_call card without a phone number
            // opens nothing.
            if (url.isNullOrBlank()) return
            runCatching { uriHandler.openUri(url) } // failures are ignored
        }

        /** Pop the back stack to [ChatRoute], then run the destination navigation. */
        fun NavController.popBackStackThen(block: () -> Unit) {
            // Pops down to the chat route and keeps it on the stack. Any exception from the pop is
            // swallowed, so block still runs even when the pop fails.
            runCatching { popBackStack<ChatRoute>(inclusive = false) }
            block()
        }

        fun openCourse(id: String, openTarget: String) {
            // "package" maps to "PACKAGE" and every other target to "COURSE". The banner COURSE
            // path passes "course" here, so it always opens a course.
            val type = if (openTarget == "package") "PACKAGE" else "COURSE"
            NavRouter.navigate(navController, CourseDetail(courseId = id, courseType = type))
        }

        fun joinZoom(meetingId: String) {
            ChatController.zoomRequests.post(meetingId)
        }

        // Always posts the raw openTarget. The card type is posted in addition only for "home"
        // cards that carry one, so library and notifications cards post just their target.
        fun trackCardClick(item: ChatCardItem) {
            ChatController.openedTargets.post(item.openTarget)
            if (item.openTarget == "home" && item.cardType != null) {
                ChatController.homeCardTypes.post(item.cardType)
            }
        }

        { item: ChatCardItem, action: CardAction ->
            val entityId = item.entityId
            // A missing title becomes "" for the destination screens.
            val title = item.title.orEmpty()
            // This when has no else, so an unlisted openTarget does nothing. Every id-based branch
            // is also silent when its id is null.
            when (item.openTarget) {
                "course", "package" -> {
                    val id = entityId
                    if (id != null) {
                        val price = item.price
                        // Only a positive amount survives as a string. For example, 499 becomes
                        // "499", while 0 or a null price gives null and the tap opens course
                        // detail instead.
                        val amount = price?.amount?.takeIf { it > 0 }?.toString()
                        // A null isFree counts as not free. Payment needs a BUY action, a positive
                        // amount and isFree not true; every other combination opens the detail
                        // screen.
                        if (action == CardAction.BUY && amount != null &&
                            price?.isFree != true
                        ) {
                            NavRouter.navigate(
                                navController,
                                Payment(
                                    itemId = id,
                                    amount = amount,
                                    paymentType = if (item.openTarget == "package") "PACKAGE" else "COURSE",
                                )
                            )
                        } else {
                            openCourse(id, item.openTarget)
                        }
                    }
                }

                "zoom" -> {
                    // Only the meeting id is handed on.
                    if (entityId != null) {
                        // The back stack is popped to the chat route before the meeting id is
                        // posted to ChatController.zoomRequests.
                        navController.popBackStackThen { joinZoom(entityId) }
                    }
                }

                "link" -> openUri(item.link)

                "notes" -> {
                    // Route to the PDF viewer by note id.
                    if (entityId != null) {
                        // The entity id is passed as the viewer's url, not a separately built
                        // link.
                        NavRouter.navigate(navController, PdfViewer(url = entityId, title = title))
                    }
                }

                "video" -> {
                    if (entityId != null) {
                        NavRouter.navigate(
                            navController,
                            VideoViewer(videoUrl = entityId, title = title)
                        )
                    }
                }

                "live_test", "test", "subjective", "live_subjective" -> {
                    // Prefer the card's test id over its entity id; the type falls back to "MCQ".
                    val id = item.testId ?: entityId
                    // A card with neither testId nor entityId opens nothing.
                    if (id != null) {
                        val kind = item.testType ?: "MCQ"
                        NavRouter.navigate(
                            navController,
                            TestInstruction(testId = id, testName = title, mode = kind)
                        )
                    }
                }

                "edit_profile" -> NavRouter.navigate(navController, PaymentRoute)

                "transactions" ->
                    NavRouter.navigate(navController, LeaderboardRoute)

                "downloads" ->
                    NavRouter.navigate(navController, InstructorRoute)

                "home", "library", "notifications" ->
                    navController.popBackStackThen { trackCardClick(item) }

                "search" -> {
                    // The query is prefilled when the card carries one.
                    NavRouter.navigate(
                        navController,
                        Search(query = item.query)
                    )
                }

                "today_uploads" -> {
                    // With no searchFilter on the card, the search opens with type "today".
                    NavRouter.navigate(
                        navController,
                        Search(type = item.searchFilter ?: "today")
                    )
                }

                "notice" -> {
                    // The notice list screen takes its notices as a JSON array string.
                    val notice = item.notice
                    if (notice != null) {
                        NavRouter.navigate(
                            navController,
                            NoticeList(Json.encodeToString(JsonArray.serializer(), JsonArray(listOf(notice))))
                        )
                    }
                }

                "category" -> {
                    // Open that category's course listing by id and title.
                    if (entityId != null) {
                        NavRouter.navigate(
                            navController,
                            CategoryCourse(categoryId = entityId, title = title)
                        )
                    }
                }

                "instructor" -> {
                    // Open that teacher's profile by id.
                    if (entityId != null) {
                        NavRouter.navigate(navController, Instructor(entityId))
                    }
                }

                "banner" -> {
                    // A promo banner forwarded into chat: dispatch on its action type,
                    // with internalView carrying the link or the target id.
                    val bannerAction = item.action
                    // A banner card without an action does nothing.
                    if (bannerAction != null) {
                        // The four link-like types all open internalView as a URI, so "PDF" goes
                        // to the URI handler rather than the PDF viewer. Unknown types fall to
                        // else and are ignored.
                        when (bannerAction.actionType) {
                            "EXTERNAL_LINK", "PDF", "URL", "LINK" -> openUri(bannerAction.internalView)
                            "CATEGORY" -> {
                                val catId = bannerAction.internalView
                                if (catId != null) {
                                    NavRouter.navigate(
                                        navController,
                                        CategoryCourse(
                                            categoryId = catId,
                                            title = bannerAction.title ?: title,
                                        )
                                    )
                                }
                            }
                            "COURSE" -> {
                                val id = bannerAction.internalView
                                if (id != null) openCourse(id, "course")
                            }
                            else -> Unit
                        }
                    }
                }

                "support_call" -> {
                    // Open the dialer with the number prefilled.
                    openUri(item.phoneNumber?.let { "tel:$it" })
                }

                "chat" -> {
                    // Open the tapped contact's thread; a failed lookup does nothing.
                    if (entityId != null) {
                        // The launch runs on the composition's scope, so it is cancelled if this
                        // composable leaves composition before startChat returns. In that case no
                        // navigation happens.
                        scope.launch {
                            chatStore.startChat(entityId).onSuccess { contact ->
                                NavRouter.navigate(
                                    navController,
                                    ChatThread(
                                        chatId = contact.id,
                                        title = contact.title,
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
