package app.calls.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.selvario.calls.AudioRoute
import com.selvario.calls.CallBridge
import com.selvario.calls.CallDirection
import com.selvario.calls.CallPhase
import com.selvario.calls.CallWays
import com.selvario.calls.LiveCall
import kotlinx.coroutines.launch

/** An incoming call that has not been answered yet. */
internal val LiveCall.isRingingIn: Boolean
    get() = call.direction == CallDirection.INCOMING && phase == CallPhase.RINGING

/**
 * The call screen of CallRoute: the incoming call to answer or decline, else the call in progress
 * (or just ended) with its controls. [onClose] leaves the screen; the call goes on in the bar.
 */
@Composable
fun CallScreen(onClose: () -> Unit) {
    val live = CallBridge.liveCalls
    val calls by live.calls.collectAsState()
    val scope = rememberCoroutineScope()
    var routes by remember { mutableStateOf(CallWays()) }
    val incoming = calls.filter { it.isRingingIn }
    val current = calls.firstOrNull { !it.isRingingIn } ?: incoming.firstOrNull()
    if (current == null) {
        LaunchedEffect(Unit) { onClose() }
        return
    }
    val id = current.call.id
    if (current.isRingingIn) {
        IncomingCallContent(
            current.call,
            more = incoming.size - 1,
            notice = live.error,
            onAnswer = { scope.launch { live.answer(id) } },
            onDecline = { scope.launch { live.decline(id) } },
            onMinimise = onClose,
        )
        return
    }
    val contact = current.call.contact
    InCallContent(
        current.info(),
        current.seconds,
        routes = routes,
        waiting = incoming.firstOrNull()?.call,
        notice = live.error,
        canMessage = current.call.conversationId.isNotBlank(),
        actions = CallActions(
            mute = { scope.launch { live.setMuted(id, !current.muted) } },
            route = {
                routes = routes.copy(current = it)
                CallBridge.callManager().setAudioRoute(AudioRoute.DEFAULT)
            },
            hangup = { scope.launch { live.hangUp(id) } },
            minimise = onClose,
            // "End and answer": the call in progress ends before the waiting one is taken.
            answer = { waitingId, endCurrent ->
                scope.launch {
                    if (endCurrent) live.hangUp(id)
                    live.answer(waitingId)
                }
            },
            decline = { waitingId -> scope.launch { live.decline(waitingId) } },
            message = {
                live.dismiss(id)
                ScreenNavigator.openChat(current.call.conversationId, contact.name, contact.isOffice)
            },
            close = {
                live.dismiss(id)
                onClose()
            },
        ),
    )
}
