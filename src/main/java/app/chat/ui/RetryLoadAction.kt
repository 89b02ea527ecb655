package app.chat.ui

import am.LongMap
import app.media.VoicePlayer
import X.aA
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

/**
 * Re-runs retryDownload with the captured player, downloads, state, scope, store and entry on each
 * invoke.
 */
internal class RetryLoadAction(
    private val entry: ChatEntry,
    private val player: VoicePlayer,
    private val downloads: LongMap<String, Long>,
    private val state: aA<String?>,
    private val scope: CoroutineScope,
    private val store: ChatStore,
) : () -> Unit {

    override fun invoke() = retryLoad()

    private fun retryLoad() {
        ChatThreadScreenKt.retryDownload(player, downloads, state, scope, store, entry)
    }
}
