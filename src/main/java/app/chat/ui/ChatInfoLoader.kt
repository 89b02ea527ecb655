/*
 * Runs loadChatSummary as a suspend block over a coroutine scope, passing the store, the summary,
 * the loading, title, members and subtitle states, and false; the scope itself is unused, so the
 * block can be launched directly.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatMember
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

internal class ChatInfoLoader(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val loading: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val members: MutableState<List<ChatMember>>,
    private val subtitle: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        loadChatSummary(
            store, summary, loading, title, members, subtitle,
            false,
        )
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}
