package notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import deeplink.DeepLinks
import androidx.compose.ui.platform.LocalUriHandler
import com.selvario.home.navigation.AttendanceRoute
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.DeliveryRoute
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.HrRoute
import com.selvario.home.navigation.PayrollRoute
import com.selvario.home.navigation.PdfViewer
import com.selvario.home.navigation.ReelsRoute
import com.selvario.home.navigation.StaffRoute
import com.selvario.home.navigation.VideoViewer
import com.selvario.models.NotificationTarget
import kotlinx.coroutines.delay
import com.selvario.session.UserSession
import org.koin.compose.koinInject
import platform.NotificationRouter

/**
 * Opens the notification the user chose once the home screens are shown: its target's screen
 * (course, content, reel, pay slip, delivery, HR …), an external link in the browser, or else its
 * link the way of every other link into the app.
 */
@Composable
fun NotificationHost(navController: NavController, isHome: Boolean) {
    val target by NotificationRouter.toOpen.collectAsState()
    val uriHandler = LocalUriHandler.current
    val session = koinInject<UserSession>()
    LaunchedEffect(target, isHome, navController) {
        val open = target ?: return@LaunchedEffect
        // A sign-in during this run reaches the home screens through the same graph, so the session tells.
        if (!isHome && !session.isLoggedIn()) return@LaunchedEffect
        val route = routeOf(open)
        when {
            open.type == "external" -> open.url?.let { url -> runCatching { uriHandler.openUri(url) } }
            open.type == "home" || open.type == "my-courses" -> navController.popBackStack(HomeRoute, inclusive = false)
            // A route whose screen is not in this build is not registered; the tap then does nothing.
            route != null -> runCatching { navController.navigate(route) }
            else -> open.url?.let { DeepLinks.open(it) }
        }
        NotificationRouter.consumeOpened()
    }
}

/** The home graph's route that a notification's target opens, or null when it names none. */
fun routeOf(target: NotificationTarget): Any? {
    val id = target.id?.takeIf { it.isNotBlank() }
    val title = target.title.orEmpty()
    val url = target.url
    val courseId = target.courseId?.takeIf { it.isNotBlank() }
    return when (target.type) {
        "course" -> id?.let { CourseDetail(it, "COURSE") }
        "package" -> id?.let { CourseDetail(it, "PACKAGE") }
        "content" -> when {
            id != null && target.contentType == "video" && url != null -> VideoViewer(url, title)
            id != null && target.contentType in setOf("pdf", "document") && url != null -> PdfViewer(url, title)
            courseId != null -> CourseDetail(courseId, "COURSE")
            else -> null
        }
        "reel" -> id?.let { ReelsRoute(reelId = target.replyId?.takeIf { r -> r.isNotBlank() } ?: it) }
        "payroll" -> PayrollRoute(if (id == null) "home" else "payslip", id)
        "delivery" -> if (id == null) DeliveryRoute("list") else DeliveryRoute("one", id)
        "hr_approval", "calendar", "hr", "hr_documents", "calendar_plan" -> HrRoute(target.type.orEmpty(), id)
        "class-attendance" -> AttendanceRoute("class", id)
        "staff" -> id?.let { StaffRoute(it) }
        else -> null
    }
}

/** The newest notification as a banner at the top of the window, for eight seconds. */
@Composable
fun NotificationOverlay() {
    val current by NotificationRouter.current.collectAsState()
    val shown = current ?: return
    LaunchedEffect(shown) {
        delay(8_000L)
        NotificationRouter.dismiss()
    }
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopCenter) {
        Surface(
            modifier = Modifier.widthIn(max = 480.dp).clickable { NotificationRouter.open(shown) },
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 6.dp,
            shadowElevation = 6.dp,
        ) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(shown.title ?: "New notification", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                TextButton(onClick = { NotificationRouter.dismiss() }) { Text("Close") }
            }
        }
    }
}
