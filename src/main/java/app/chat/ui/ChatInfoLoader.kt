package app.chat.ui

import com.selvario.chat.ChatMember
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

private class ChatInfoLoader(
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val loading: X.aA<Boolean>,
    private val title: X.aA<String>,
    private val members: X.aA<List<ChatMember>>,
    private val subtitle: X.aA<String>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        // Delegates with the last argument false. The store, summary and four state holders are
        // passed through unchanged.
        loadChatSummary(
            store, summary, loading, title, members, subtitle,
            false,
        )
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}
