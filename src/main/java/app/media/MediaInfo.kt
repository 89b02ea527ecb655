/*
 * Both lookups return null for every file without reading it.
 */
package app.media

import app.chat.ChatItem

object MediaInfo {
    suspend fun fetchFileInfo(file: ChatItem): MediaMetadata? = null
    suspend fun fetchDurationMillis(file: ChatItem): Long? = null
}
