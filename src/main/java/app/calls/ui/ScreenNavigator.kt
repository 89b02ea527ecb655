/*
 * Keeps at most one pending screen request in a StateFlow. showHistory and openChat overwrite it,
 * and consumeScreen returns it and clears it to null.
 */
package app.calls.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-wide "open this screen" requests. A request stays pending until it is
 * consumed with [consumeScreen]; a newer request replaces a pending one.
 */
object ScreenNavigator {

    sealed interface Screen {
        data class ChatScreen(
            val conversationId: String,
            val title: String,
            val office: Boolean,
        ) : Screen {
            /**
             * Prints e.g. "Chat(conversationId=a1, title=Ann, office=false)".
             */
            override fun toString() =
                "Chat(conversationId=$conversationId, title=$title, office=$office)"
        }

        data object HistoryScreen : Screen {
            override fun toString() = "History"
        }
    }

    private val pending = MutableStateFlow<Screen?>(null)
    /**
     * StateFlow skips equal values, so reposting an equal ChatScreen while it is still pending
     * emits nothing new.
     */
    val screen: StateFlow<Screen?> = pending.asStateFlow()

    fun showHistory() {
        pending.value = Screen.HistoryScreen
    }

    fun openChat(conversationId: String, title: String, office: Boolean) {
        // Blank ids such as "" or "  " are dropped, leaving any pending request as it was.
        if (conversationId.isBlank()) return
        pending.value = Screen.ChatScreen(conversationId, title, office)
    }

    /**
     * Returns null when nothing is pending.
     */
    fun consumeScreen(): Screen? {
        val screen = pending.value
        pending.value = null
        return screen
    }
}
