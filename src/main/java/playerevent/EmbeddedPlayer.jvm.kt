package playerevent

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.multiplatform.webview.web.WebViewNavigator
import app.platform.PlayerConfig
import app.player.PlayerViewModel

// Nothing to do on this platform
actual fun applyCommand(navigator: WebViewNavigator, command: PlayerCommand) {
}

// Nothing to show on this platform
@Composable
actual fun DesktopYoutubeComposable(modifier: Modifier, playerHost: PlayerViewModel, playerConfig: PlayerConfig) {
}
