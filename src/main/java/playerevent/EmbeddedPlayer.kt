package playerevent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import o.c
import app.platform.PlayerConfig
import app.player.PlayerViewModel

@Composable
fun EmbeddedPlayer(
    modifier: Modifier = Modifier,
    host: PlayerController,
    onEvent: ((PlayerEvent) -> Unit)? = null,
) {
    val state = rememberWebViewState("https://player.example/ytproxy/player.html")
    val navigator = rememberWebViewNavigator()
    val command = host.lastCommand

    // Keyed on Unit, so it runs once on entering composition.
    LaunchedEffect(Unit){
        navigator.a()
    }

    // Web view settings
    state.webSettings.apply {
        a(true)
        val platformSettings = a()
        platformSettings.a(true)
        platformSettings.b(false)
        platformSettings.c(true)
        b(false)
        platformSettings.e(true)
        platformSettings.d(false)
        c().apply {
            a(Color.a())
            b(false)
            a(false)
            c(false)
            d(false)
        }
    }

    // Apply incoming commands inside WebView
    LaunchedEffect(command) {
        command?.let { cmd ->
            applyCommand(navigator, cmd)
            // Reached only after applyCommand returns; null commands skip both.
            host.resumeContinuation()
        }
    }

    // Turn the page state into a player event and forward it
    val last = PlayerUrlParser.parse(state.d())
    if (last != null) {
        // The host sees each event before onEvent does.
        host.handleEvent(last)
        onEvent?.invoke(last)
    }

    WebView(
        state = state,
        modifier = modifier.c(),
        navigator = navigator,
    )
}

expect fun applyCommand(navigator: WebViewNavigator, command: PlayerCommand)
@Composable
expect fun DesktopYoutubeComposable(modifier: Modifier, playerHost: PlayerViewModel, playerConfig: PlayerConfig)
