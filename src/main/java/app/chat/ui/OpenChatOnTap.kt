/*
 * A tap while the label holds a value only clears it to null. A tap while the label is null opens
 * the chat by its id and title.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatSummary

internal class OpenChatOnTap(
    private val onOpen: (String, String) -> Unit,
    private val summary: ChatSummary,
    private val label: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (label.value != null) {
            label.value = null
        } else {
            onOpen(summary.id, summary.title)
        }
    }
}
