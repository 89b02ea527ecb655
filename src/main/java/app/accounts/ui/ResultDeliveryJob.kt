package app.accounts.ui

import chat.ChatItem
import app.media.ImageDimensions

private class ResultDeliveryJob(
    private val item: ChatItem,
    private val onResult: (ByteArray?, Boolean) -> Unit
) {
    suspend fun runSuspend() {
        // A null size result still calls onResult, with null bytes.
        val result = ImageDimensions.readImageSize(item)
        // The flag reports whether reading produced no result at all
        onResult(result?.bytes, result == null)
    }
}
