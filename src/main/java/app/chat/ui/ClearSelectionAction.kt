/*
 * When called, it puts this chat's id into the shared label state, which leaves the label
 * non-null.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatSummary

internal class ClearSelectionAction(
    private val summary: ChatSummary,
    private val label: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        label.value = summary.id
    }
}
