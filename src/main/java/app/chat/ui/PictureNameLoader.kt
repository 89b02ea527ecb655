package app.chat.ui

import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import kotlinx.coroutines.CoroutineScope

/**
 * Loads a text for the summary into callback. The flag is set before the lookup and cleared after
 * the callback.
 */
private class PictureNameLoader(
    private val callback: (String) -> Unit,
    private val store: ChatStore,
    private val summary: ChatSummary,
    private val flag: X.aA<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    suspend fun a(scope: CoroutineScope) {
        app.chat.ui.setVisible(flag, true)
        // A null result becomes the fixed fallback text.
        val s = store.f(summary.a()) ?: "Picture removed"
        callback(s)
        app.chat.ui.setVisible(flag, false)
    }

    override suspend fun invoke(scope: CoroutineScope) = a(scope)
}
