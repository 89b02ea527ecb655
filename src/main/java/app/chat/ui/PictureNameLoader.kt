/*
 * Runs as a coroutine block that sets flag true, removes the summary's chat picture through the
 * store, hands a message to callback, then sets flag false.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class PictureNameLoader(
    private val callback: (String) -> Unit,
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val flag: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        app.chat.ui.setVisible(flag, true)
        // A null result is replaced by fixed text, so callback always receives a string.
        val s = store.removeChatPicture(summary.id) ?: "Picture removed"
        callback(s)
        app.chat.ui.setVisible(flag, false)
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}
