/*
 * A no-argument callback bound to one entry: invoking it marks that entry as selected through
 * setSelectedChat, then looks up the entry's key in the presence map and passes any status text it
 * finds to say.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvario.chat.ChatEntry
import kotlinx.coroutines.CoroutineScope

internal class OpenLinkRunnable(
    private val entry: ChatEntry,
    private val selected: MutableState<ChatEntry?>,
    private val presence: State<Map<String, String>>,
    private val scope: CoroutineScope,
    private val snackbarState: SnackbarHostState
) : () -> Unit {
    fun openLinkedMessage() {
        setSelectedChat(
            selected = selected,
            entry = entry
        )
        val status = getPresence(presence)[entry.key]
        // An entry with no presence value shows nothing.
        if (status != null) {
            say(
                scope = scope,
                snackbar = snackbarState,
                toast = status
            )
        }
    }

    override fun invoke() {
        openLinkedMessage()
    }
}
