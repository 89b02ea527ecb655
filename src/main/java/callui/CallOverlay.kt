package callui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.calls.ui.CallBar
import app.calls.ui.ScreenNavigator
import app.calls.ui.callStatusText
import app.calls.ui.isLearningSession
import app.calls.ui.isRingingIn
import com.selvario.calls.CallBridge
import com.selvario.calls.CallPhase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the app's content under the calls layer. It reads the user's live calls: a new call opens
 * the call screen through [onOpenCall], except during a learning session ([isLearningSession] of
 * [currentRoute]), where only the call bar offers it; while a call lasts, the bar stands across
 * the top of every other screen. It hands the "open this chat" requests that the calls area posts
 * through ScreenNavigator to [onOpenChat] (id, title, office).
 */
@Composable
fun CallOverlay(
    isHomeVisible: Boolean,
    currentRoute: String?,
    onOpenCall: () -> Unit,
    onOpenChat: (String, String, Boolean) -> Unit,
    onOpenHistory: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val live = CallBridge.liveCalls
    val calls by live.calls.collectAsState()
    val scope = rememberCoroutineScope()
    val seen = remember { mutableSetOf<String>() }
    val onCallScreen = currentRoute?.substringAfterLast('.') == "CallRoute"
    // Polled in real time off the UI thread, whatever clock the composition runs on.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { live.run() } }
    LaunchedEffect(Unit) {
        ScreenNavigator.screen.filterNotNull().collect { request ->
            ScreenNavigator.consumeScreen()
            when (request) {
                is ScreenNavigator.Screen.ChatScreen -> onOpenChat(request.conversationId, request.title, request.office)
                ScreenNavigator.Screen.HistoryScreen -> onOpenHistory()
            }
        }
    }
    val fresh = calls.firstOrNull { it.call.id !in seen && it.phase != CallPhase.ENDED }
    LaunchedEffect(fresh?.call?.id) {
        if (fresh != null) {
            seen += fresh.call.id
            if (!onCallScreen && !isLearningSession(currentRoute)) onOpenCall()
        }
    }
    Column(Modifier.fillMaxSize()) {
        val shown = calls.firstOrNull()
        if (shown != null && !onCallScreen) {
            val id = shown.call.id
            CallBar(
                if (shown.isRingingIn) shown.call.contact.name else callStatusText(shown.info(), shown.seconds),
                ringing = shown.isRingingIn,
                onOpen = onOpenCall,
                onAnswer = {
                    scope.launch { live.answer(id) }
                    onOpenCall()
                },
                onDecline = { scope.launch { live.decline(id) } },
            )
        }
        Box(Modifier.fillMaxWidth().weight(1f)) {
            content()
        }
    }
}
