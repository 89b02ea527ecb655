/*
 * Turns a web page into a player tied to a PlayerController host. Commands flow in: the host's
 * last command is read on each recomposition and, when it changes, goes to applyCommand before the
 * host's continuation is resumed. Events flow out: each newly loaded URL is parsed, and a non-null
 * result goes to the host first and then to the optional onEvent callback.
 */
package playerevent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewNavigator
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import androidx.compose.foundation.layout.fillMaxSize

@Composable
fun EmbeddedPlayer(
    modifier: Modifier = Modifier,
    host: PlayerController,
    onEvent: ((PlayerEvent) -> Unit)? = null,
) {
    val state = rememberWebViewState("https://player.example/ytproxy/player.html")
    val navigator = rememberWebViewNavigator()
    val command = host.getLastCommand()

    // Keyed on Unit, so the page reloads once when the player enters composition, not on
    // recomposition.
    LaunchedEffect(Unit){
        navigator.reload()
    }

    // Web view settings
    state.webSettings.apply {
        isJavaScriptEnabled = true
        val platformSettings = androidWebSettings
        platformSettings.domStorageEnabled = true
        platformSettings.mediaPlaybackRequiresUserGesture = false
        platformSettings.allowFileAccess = true
        supportZoom = false
        platformSettings.hideDefaultVideoPoster = true
        platformSettings.safeBrowsingEnabled = false
        // These settings apply only on iOS; the Android ones above are set through
        // androidWebSettings.
        iOSWebSettings.apply {
            backgroundColor = Color.Transparent
            opaque = false
            bounces = false
            scrollEnabled = false
            showHorizontalScrollIndicator = false
        }
    }

    // Apply incoming commands inside WebView
    LaunchedEffect(command) {
        // The effect restarts only when the key changes by equality, so sending Play twice in a
        // row, or an equal LoadVideo, runs no second time.
        command?.let { cmd ->
            applyCommand(navigator, cmd)
            host.resumeContinuation()
        }
    }

    // Turn the page state into a player event and forward it
    LaunchedEffect(state.lastLoadedUrl) {
        val last = PlayerUrlParser.parse(state.lastLoadedUrl)
        if (last != null) {
            host.handleEvent(last)
            onEvent?.invoke(last)
        }
    }

    WebView(
        state = state,
        modifier = modifier.fillMaxSize(),
        navigator = navigator,
    )
}
