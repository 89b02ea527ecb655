package playerevent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import com.multiplatform.webview.web.WebViewNavigator
import app.player.BottomSheet
import app.player.model.PlayerConfig

// Nothing to do on this platform
fun applyCommand(navigator: WebViewNavigator, command: PlayerCommand) {
}

/**
 * No embedded web view runs on this platform, so the host's YouTube link opens in the browser
 * once when the player is shown; the player's place offers to open it again.
 */
@Composable
fun DesktopYoutubeComposable(modifier: Modifier, playerHost: BottomSheet, playerConfig: PlayerConfig) {
    val uriHandler = LocalUriHandler.current
    val link = playerHost.title()
    // openUri throws where no browser is set up; the button stays to try again.
    LaunchedEffect(link) { runCatching { uriHandler.openUri(link) } }
    Box(modifier.aspectRatio(16f / 9f).background(Color.Black), contentAlignment = Alignment.Center) {
        TextButton(onClick = { runCatching { uriHandler.openUri(link) } }) {
            Text("Open on YouTube", color = Color.White)
        }
    }
}
