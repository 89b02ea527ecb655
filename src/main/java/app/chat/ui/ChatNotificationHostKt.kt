/*
 * Shows a top-of-screen banner for incoming chat and office-chat notifications, and turns pending
 * open requests into navigation once the home destination is on the back stack. Three effects
 * watch ChatNav, OfficeNav and AppOpenHolder together with the current back stack entry, and
 * navigate through NavRouter. Three collectors write each accepted notification into the shared
 * pendingChat and lastChat state. They also record in toastSet whether its chat id came from the
 * office store, so tapping the banner hands the id to OfficeNav or ChatNav, whose effects then do
 * the navigation. A 4-second timer and swipe or tap gestures clear the banner, and
 * openFromNotification maps an AppOpen action string to a destination.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.toRoute
import app.navigation.NavRouter
import app.notifications.NotificationPresenter
import app.player2.rememberAppBackgroundObserver
import app.ui.elevationOf
import com.selvario.chat.ChatControllerHolder
import com.selvario.chat.ChatNav
import com.selvario.chat.ChatNotification
import com.selvario.chat.ChatStore
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeNav
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.NoticeList
import com.selvario.home.navigation.OfficeChat
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.Search
import com.selvario.home.navigation.TestInstruction
import com.selvario.home.navigation.VideoViewer
import com.selvario.models.NotificationItem
import com.selvario.widgets.AppOpen
import com.selvario.widgets.AppOpenHolder
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * Must be called inside a Box, since the banner aligns itself to the top centre of it;
 * navController is used both to read the back stack and to navigate.
 */
@Composable
fun BoxScope.ChatNotificationHost(
    navController: NavController,
) {
    val chatStore = koinInject<ChatStore>()
    val appBackground = rememberAppBackgroundObserver()
    // Keyed on chatStore, so a different store re-registers the listener; onDispose clears it so
    // no callback reaches the store after this host leaves composition. The store is told
    // foreground as the inverse of the background flag.
    DisposableEffect(chatStore) {
        appBackground.setListener { inBackground -> chatStore.setAppInForeground(!inBackground) }
        onDispose { appBackground.clear() }
    }

    val pendingChatId by ChatNav.current.collectAsStateWithLifecycle()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Restarts whenever the pending id or the current back stack entry changes, so a request that
    // arrives before home is ready is retried on the next navigation change.
    LaunchedEffect(pendingChatId, backStackEntry) {
        if (pendingChatId == null || backStackEntry == null) return@LaunchedEffect
        // Only route once the home destination is on the back stack
        if (runCatching { navController.getBackStackEntry<HomeRoute>() }.isFailure) return@LaunchedEffect
        // The id used for routing comes from peek(), not from the collected value; a null result
        // ends this run.
        val chatId = ChatNav.peek() ?: return@LaunchedEffect
        // Any failure from toRoute, such as the current entry not being a ChatThread, becomes
        // null.
        val openThread = runCatching { backStackEntry?.toRoute<ChatThread>() }.getOrNull()
        // Skips navigating when that same thread is already on screen; for example, pending id "a"
        // while ChatThread("a") is showing does nothing.
        if (openThread?.chatId == chatId) return@LaunchedEffect
        // Title comes from the current chat list snapshot; an id not in the list navigates with an
        // empty name.
        val name = chatStore.chatsFlow().value.firstOrNull { it.id == chatId }?.name ?: ""
        NavRouter.navigate(navController, ChatThread(chatId, name))
    }

    val notificationPresenter = koinInject<NotificationPresenter>()
    val appOpen by AppOpenHolder.current.collectAsStateWithLifecycle()
    // Uses the same gating as the chat effect, then hands the peeked AppOpen to
    // openFromNotification.
    LaunchedEffect(appOpen, backStackEntry) {
        if (appOpen == null || backStackEntry == null) return@LaunchedEffect
        if (runCatching { navController.getBackStackEntry<HomeRoute>() }.isFailure) return@LaunchedEffect
        val open = AppOpenHolder.peek() ?: return@LaunchedEffect
        openFromNotification(navController, open, notificationPresenter)
    }

    val officeStore = koinInject<OfficeChatStore>()
    val pendingOfficeChatId by OfficeNav.current.collectAsStateWithLifecycle()
    LaunchedEffect(pendingOfficeChatId, backStackEntry) {
        if (pendingOfficeChatId == null || backStackEntry == null) return@LaunchedEffect
        if (runCatching { navController.getBackStackEntry<HomeRoute>() }.isFailure) return@LaunchedEffect
        val officeIdToOpen = OfficeNav.peek() ?: return@LaunchedEffect
        // The store is refreshed, and if it then reports unavailable no office chat is opened.
        officeStore.refresh()
        if (!officeStore.available.value) return@LaunchedEffect
        val openChat = runCatching { backStackEntry?.toRoute<OfficeChat>() }.getOrNull()
        if (openChat?.chatId == officeIdToOpen) return@LaunchedEffect
        // The display name is looked up in the office chat store and falls back to empty.
        val name = officeStore.chatStore.findChat(officeIdToOpen)?.name ?: ""
        NavRouter.navigate(navController, OfficeChat(officeIdToOpen, name))
    }

    // A non-null value makes the banner visible; setting it to null hides it.
    var pendingChat by remember { mutableStateOf<ChatNotification?>(null) }
    // Keeps the last shown notification so the card can still render while it animates out
    var lastChat by remember { mutableStateOf<ChatNotification?>(null) }
    // Chat ids whose notifications came from the office store
    val toastSet = remember { mutableSetOf<String>() }
    val haptic = LocalHapticFeedback.current

    // Skips a notification when chats are muted or when its chat is the one currently open.
    // Removing the id from toastSet makes a later tap route through ChatNav, even if that id
    // earlier came from the office store. Each accepted item replaces whatever banner is showing.
    LaunchedEffect(chatStore, toastSet, haptic) {
        chatStore.notificationsFlow.collect { item ->
            if (!chatStore.isMuted() && chatStore.currentChatId() != item.chatId) {
                toastSet.remove(item.chatId)
                pendingChat = item
                lastChat = item
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
    }

    // Office items go through the same mute and open-chat checks against the office chat store,
    // get an "Office · " title prefix, and mark their id in toastSet.
    LaunchedEffect(officeStore, toastSet, haptic) {
        officeStore.itemsFlow.collect { item ->
            if (!officeStore.chatStore.isMuted() && officeStore.chatStore.currentChatId() != item.chatId) {
                toastSet.add(item.chatId)
                pendingChat = item.copy(title = "Office · ${item.title}")
                lastChat = pendingChat
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
        }
    }

    // Only the open-chat check applies here; unlike the other two collectors, the mute state is
    // not read. The banner is built from the chat id, prefixed title and text, with the remaining
    // fields null or zero.
    LaunchedEffect(officeStore, toastSet, haptic) {
        officeStore.officeNotificationsFlow.collect { notification ->
            if (officeStore.chatStore.currentChatId() == notification.chatId) return@collect
            toastSet.add(notification.chatId)
            pendingChat = ChatNotification(
                notification.chatId,
                "Office · ${notification.title}",
                null,
                null,
                notification.text,
                0L,
            )
            lastChat = pendingChat
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    // Keyed on pendingChat, so each new notification restarts the 4000 ms timer: a banner shown at
    // 0 s and replaced at 3 s hides at 7 s. Clearing it earlier by swipe or tap cancels the wait.
    LaunchedEffect(pendingChat) {
        if (pendingChat != null) {
            delay(4000)
            pendingChat = null
        }
    }

    // The enter and exit offsets of -it * 2 start and end the card twice its own height above its
    // resting place.
    AnimatedVisibility(
        visible = pendingChat != null,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .zIndex(10f)
            .statusBarsPadding()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        enter = slideInVertically(spring(dampingRatio = 0.75f, stiffness = 400f)) { -it * 2 } + fadeIn(tween(120)),
        exit = slideOutVertically(tween(200)) { -it * 2 } + fadeOut(tween(160)),
    ) {
        // While the exit animation runs, pendingChat is already null, so lastChat supplies the
        // content.
        val item = pendingChat ?: lastChat ?: return@AnimatedVisibility
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(item.chatId) {
                    // Swiping up dismisses the notification
                    detectVerticalDragGestures { _, dragAmount ->
                        if (dragAmount < -6f) pendingChat = null
                    }
                }
                .clickable {
                    // Hides the banner before routing; the pending id is then handled by the
                    // matching navigation effect above.
                    pendingChat = null
                    // toastSet membership decides whether the id belongs to an office chat or a
                    // regular chat.
                    if (toastSet.contains(item.chatId)) {
                        OfficeNav.open(item.chatId)
                    } else {
                        ChatNav.open(item.chatId)
                    }
                },
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 6.dp,
            shadowElevation = elevationOf(10.dp),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ChatAvatar(item.title, item.avatarUrl, 42.dp)
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        item.title,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The sender, when present, prefixes the text: sender "x" with text "hi" shows
                    // "x: hi".
                    Text(
                        (item.sender?.let { "$it: " } ?: "") + item.text,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * Maps the action string to one destination; an unknown action, or a missing targetId for actions
 * that need one, does nothing. The title falls back to empty.
 */
private fun openFromNotification(navController: NavController, open: AppOpen, presenter: NotificationPresenter) {
    val id = open.targetId
    val title = open.title.orEmpty()
    when (open.action) {
        "course", "package" -> {
            if (id != null) {
                // "package" yields courseType "PACKAGE" and "course" yields "COURSE".
                NavRouter.navigate(navController, CourseDetail(courseId = id, courseType = if (open.action == "package") "PACKAGE" else "COURSE"))
            }
        }
        "today_uploads" -> {
            NavRouter.navigate(navController, Search(query = "today"))
        }
        "notice" -> {
            // Wraps extra in brackets, so extra "7" becomes deptId "[7]"; it does nothing without
            // extra.
            open.extra?.let { NavRouter.navigate(navController, NoticeList(deptId = "[$it]")) }
        }
        "tab" -> { tryNavigateHome(navController); ChatControllerHolder.pendingSection.value = id }
        "chat" -> {
            // Goes through ChatNav so the chat effect in ChatNotificationHost performs the
            // navigation.
            if (id != null) ChatNav.open(id)
        }
        "test" -> id?.let { NavRouter.navigate(navController, TestInstruction(id, title, mode = open.testType ?: "MCQ")) }
        "notes" -> {
            if (id != null) {
                // The target id is passed as the PDF url; the video case below treats it as the
                // video url in the same way.
                NavRouter.navigate(navController, PdfViewer(url = id, title = title))
            }
        }
        "video" -> {
            if (id != null) { NavRouter.navigate(navController, VideoViewer(videoUrl = id, title = title)) }
        }
        "notification" -> {
            // Pops back to home first, then shows the item through the presenter, using extra as
            // the body or empty when absent.
            id?.let {
                tryNavigateHome(navController)
                presenter.show(
                    NotificationItem(id = id, title = title, body = open.extra ?: "")
                )
            }
        }
    }
}

private fun tryNavigateHome(navController: NavController) {
    try {
        // Pops down to HomeRoute and keeps it; any failure, such as HomeRoute not being on the
        // back stack, is ignored and leaves navigation as it was.
        navController.popBackStack<HomeRoute>(inclusive = false, saveState = false)
    } catch (_: Throwable) {
    }
}
