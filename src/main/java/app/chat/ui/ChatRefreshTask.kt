/*
 * Refreshes an entry, then either syncs the pending message or clears it, but only while
 * pendingText still equals startedText.
 */
package app.chat.ui

import am.z
import androidx.compose.runtime.MutableState
import app.media.VoicePlayer
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

private suspend fun runWith(
    store: ChatStore,
    entry: ChatEntry,
    startedText: String,
    pendingText: MutableState<String?>,
    player: VoicePlayer,
    sentTimes: z<String, Long>,
    scope: CoroutineScope
) {
    val s = store.refreshEntry(entry)
    when {
        // If pendingText changed during the suspending refresh, neither branch matches, so a value
        // set in the meantime is left untouched.
        s != null && pendingText.value == startedText ->
            syncPendingMessage(player, sentTimes, pendingText, scope, store, entry, s)

        pendingText.value == startedText -> pendingText.value = null
    }
}
