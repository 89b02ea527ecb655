/*
 * Reads an item's bytes and, if that works, uploads them and reports the stored path to onPhoto,
 * then to onSent as "photo".
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.browser.BackgroundIo
import app.media.ChatItem
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class PhotoFetchTask(
    private val store: ChatStore,
    private val onPhoto: (String) -> Unit,
    private val onSent: (String, String) -> Unit,
    private val item: ChatItem,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bytes = runCatching { BackgroundIo.readBytes(item, 85, 1440, 2560) }.getOrNull()
        // This is cleared before the null check, so a failed read still stops loading, because
        // runCatching turns any exception into null; the upload then runs with loading already
        // false.
        loading.value = false
        if (bytes == null) return
        val path = store.uploadPhoto(bytes)
        onPhoto(path)
        onSent("photo", path)
    }
}
