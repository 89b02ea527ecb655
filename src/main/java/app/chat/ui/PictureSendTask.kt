/*
 * Reads the picture with readImageSize, then sends its bytes as the chat picture, reporting the
 * outcome through onError. busy stays true while this runs.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.media.ImageDimensions.readImageSize
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary

internal suspend fun runWith(
    busy: MutableState<Boolean>,
    item: ChatItem, store: ChatStore,
    summary: ChatSummary, onError: (String) -> Unit
) {
    busy.value = true
    val dim = readImageSize(item)
    if (dim == null) {
        onError("Could not read that picture")
        // busy is reset here as well, because this early return skips the reset at the end.
        busy.value = false
        return
    }
    // Success text also goes through onError.
    onError(store.setChatPicture(summary.id, dim.bytes) ?: "Picture changed")
    busy.value = false
}
