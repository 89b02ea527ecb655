/*
 * On confirm, a label that is not null is first reset to null. The chat opens with its id and
 * title only when the label is already null.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatSummary

internal class OpenChatOnConfirm(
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
