package callui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import app.calls.ui.ScreenNavigator
import kotlinx.coroutines.flow.filterNotNull

/**
 * Hosts the app's content under the calls layer. It hands the "open this chat" requests that the
 * calls area posts through ScreenNavigator to [onOpenChat] (id, title, office). The call bar and
 * [onOpenCall] wait for live calls, which this version does not make, so nothing is drawn over
 * [content]; [isHomeVisible] and [currentRoute] are where the bar will decide to show itself.
 */
@Composable
fun CallOverlay(
    isHomeVisible: Boolean,
    currentRoute: String?,
    onOpenCall: () -> Unit,
    onOpenChat: (String, String, Boolean) -> Unit,
    content: @Composable () -> Unit,
) {
    LaunchedEffect(Unit) {
        ScreenNavigator.screen.filterNotNull().collect { request ->
            if (request is ScreenNavigator.Screen.ChatScreen) {
                ScreenNavigator.consumeScreen()
                onOpenChat(request.conversationId, request.title, request.office)
            }
        }
    }
    Box(Modifier.fillMaxSize()) {
        content()
    }
}
