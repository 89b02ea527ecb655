/*
 * Mutes the chat permanently through the store; the manage note is set only when the store returns
 * an error, so success posts nothing.
 */
package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class MuteChatForever(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val setManageNote: (String) -> Unit,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        val error =
            store.setMuteForever(
                summary,
                true,
            )
        error?.let(setManageNote)
    }
}
