/*
 * Reads a chat item's image size and stores its bytes in the enrollment draft, or sets an error
 * when the picture cannot be read.
 */
package staff.ui

import androidx.compose.runtime.MutableState
import app.media.ImageDimensions
import chat.ChatItem
import kotlinx.coroutines.CoroutineScope

private suspend fun invokeCoroutine(scope: CoroutineScope, item: ChatItem, state: MutableState<EnrollDraft>) {
   val imageResult = ImageDimensions.readImageSize(item)
   state.value = if (imageResult == null) state.value.copy(error = "Could not read that picture") else state.value.copy(pictureBytes = imageResult.bytes, error = null)
}
