/*
 * A callback that writes the captured entry back into the owning state whenever it is invoked.
 */
package app.chat.ui

import com.selvario.chat.ChatEntry
import androidx.compose.runtime.MutableState

private class ResetStateAction(
    private val entry: ChatEntry,
    private val owner: MutableState<ChatEntry>,
) : () -> Unit {
    override fun invoke() {
        owner.value = entry
    }
}
