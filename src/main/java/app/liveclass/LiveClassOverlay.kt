/*
 * Shows a full-screen live-class page whenever LiveClassWindow.requestFlow holds a request, and
 * shows nothing while it is null. LiveClassWindow.enabled is set true when the overlay enters
 * composition and set back to false by OverlayDisposable when it leaves. Each new requestId
 * rebuilds the content and restarts a one-time reset of active meeting and moderation controls.
 * The page has a Leave button above a web view, and both paths end in LiveClassWindow.dismiss().
 */
package app.liveclass

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import app.meeting.MeetingControls
import app.meeting.MeetingWindow
import app.state.ControlState
import com.selvario.composemultiplatformwebview.PlatformWebView
import com.selvario.composemultiplatformwebview.rememberPlatformWebViewState
import kotlinx.coroutines.delay

@Composable
fun LiveClassOverlay() {
    val request = LiveClassWindow.requestFlow.collectAsState()
    fun onEffectStart(sequence: DisposableEffectScope): DisposableEffectResult {
        LiveClassWindow.enabled = true
        return OverlayDisposable()
    }
    // The effect is set up before the early return below, so enabled stays true even while no
    // request is present.
    DisposableEffect(Unit) { onEffectStart(this) }

    fun currentState(state: State<LiveClassWindow.Request?>) = state.value
    val current = currentState(request) ?: return

    // Keying on requestId drops all remembered state from the previous request, including the web
    // view state, when a new request arrives.
    key(current.requestId) {
        // Resets active meeting controls whenever a new request is shown.
        LaunchedEffect(current.requestId) {
            MeetingWindow.refresh()
            val meetingState = MeetingControls.meetingState()
            if (meetingState == ControlState.ACTIVE) MeetingControls.resetMeeting()
            val moderationState = MeetingControls.moderationState()
            if (moderationState == ControlState.ACTIVE) MeetingControls.resetModeration()
            // The second refresh runs 800 ms after the resets. If requestId changes or the overlay
            // leaves composition during the wait, the effect is cancelled and this refresh never
            // runs.
            delay(800)
            MeetingWindow.refresh()
        }

        // Because of the white background and the tap-consuming handler, the content underneath is
        // neither visible nor reachable.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .pointerInput(Unit, LiveClassEffect),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                fun leave() {
                    LiveClassWindow.dismiss()
                }
                Button(onClick = { leave() }) { Text("Leave") }
            }
            // weight(1f) gives the web view all the height left below the button row.
            LiveClassWebView(current.url, { endSession() }, Modifier.weight(1f).fillMaxWidth())
        }
    }
}

@Composable
private fun LiveClassWebView(
    url: String,
    onLeft: () -> Unit,
    modifier: Modifier,
) {
    // The URL is normalized once per url value and is used only for matching. The web view state
    // itself is created from the raw url.
    val startUrl = remember(url) { LiveClassUrls.normalize(url) }
    // A leave URL ends the session and yields false. Any other URL yields whether it matches the
    // normalized start URL.
    val processInvoiceUrl = remember(onLeft, startUrl) { { nextUrl: String ->
        fun handleUrlNavigation(
            endSession: () -> Unit,
            startUrl: String,
            nextUrl: String,
        ): Boolean {
            if (LiveClassUrls.isLeaveUrl(nextUrl)) {
                endSession()
                return false
            }

            return LiveClassUrls.matchesUrl(nextUrl, startUrl)
        }
        handleUrlNavigation(onLeft, startUrl, nextUrl)
    } }
    val state = rememberPlatformWebViewState(url, onUrlMatch = processInvoiceUrl)
    // Leave URLs are also checked after loading, so the session also ends when a leave URL is
    // reached through a load rather than a navigation.
    val processInvoiceUrlLoaded = remember(onLeft) { { url: String ->
        fun onUrlLoaded(
            endSession: () -> Unit,
            loadedUrl: String,
        ) {
            if (LiveClassUrls.isLeaveUrl(loadedUrl)) {
                endSession()
            }
        }
        onUrlLoaded(onLeft, url)
    } }
    PlatformWebView(
        state = state,
        modifier = modifier,
        onUrlLoaded = processInvoiceUrlLoaded,
    )
}

/**
 * The web view's leave detection uses this, and it does the same as the Leave button.
 */
private fun endSession() {
    LiveClassWindow.dismiss()
}
