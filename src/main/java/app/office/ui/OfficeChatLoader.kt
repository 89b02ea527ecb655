package app.office.ui

import androidx.compose.material3.cw
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Loads a message from [OfficeChatStore] and, if there is one, hands it to [CorrectionForm.sayMessageNow].
 */
internal class OfficeChatLoader(
    private val store: OfficeChatStore,
    private val scope: CoroutineScope,
    private val messageHost: cw,
) {
    suspend fun runSuspend() {
        // A null result from loadMessage skips sayMessageNow entirely, so nothing is handed on.
        store.loadMessage(false)?.let { CorrectionForm.sayMessageNow(scope, messageHost, it) }
    }
}
