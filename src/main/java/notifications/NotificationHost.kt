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
import kotlinx.coroutines.delay
import platform.NotificationRouter

/**
 * Opens the notification the user chose once the home screens are shown: its link goes the way of
 * every other link into the app.
 */
@Composable
fun NotificationHost(navController: NavController, isHome: Boolean) {
    val target by NotificationRouter.toOpen.collectAsState()
    LaunchedEffect(target, isHome, navController) {
        val open = target ?: return@LaunchedEffect
        if (!isHome) return@LaunchedEffect
        open.url?.let { DeepLinks.open(it) }
        NotificationRouter.consumeOpened()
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
