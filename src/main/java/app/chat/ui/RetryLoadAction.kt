/*
 * Packages a download retry for one chat entry as a () -> Unit callback, and each call forwards
 * every captured value to retryDownload without keeping any state of its own.
 */
package app.chat.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.media.VoicePlayer
import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class RetryLoadAction(
    private val entry: ChatEntry,
    private val player: VoicePlayer,
    private val downloads: SnapshotStateMap<String, Long>,
    private val state: MutableState<String?>,
    private val scope: CoroutineScope,
    private val store: ChatStore,
) : () -> Unit {

    override fun invoke() = retryLoad()

    private fun retryLoad() {
        // The entry goes last here, not first as in the constructor.
        retryDownload(player, downloads, state, scope, store, entry)
    }
}
