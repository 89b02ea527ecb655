/*
 * Picks the player view model's arguments by the item's media type, always with FIT scaling and
 * the caller's config.
 */
package app.player

import app.platform.ContentScale
import app.videoviewer.MediaItem
import com.selvario.models.MediaType
import com.selvario.models.PlayerConfig

/**
 * Creates the player view model for the given media item.
 */
fun create(
    mediaItem: MediaItem,
    config: PlayerConfig
): PlayerViewModel = when (mediaItem.type()) {
    // Subtitled video also passes the item's subtitle URL; other options keep their defaults.
    MediaType.SUBTITLED_VIDEO -> PlayerViewModel(
        url = mediaItem.url(),
        contentScale = ContentScale.FIT,
        config = config,
        mediaSubtitlesUrl = mediaItem.subtitlesUrl()
    )

    // Five container types share one plain setup that passes no type argument.
    MediaType.MP4, MediaType.WEBM, MediaType.MKV, MediaType.M4V, MediaType.MOV -> PlayerViewModel(
        url = mediaItem.url(),
        contentScale = ContentScale.FIT,
        config = config
    )

    // Only HLS passes its type explicitly, plus content protection info and a separate audio URL.
    MediaType.HLS -> PlayerViewModel(
        url = mediaItem.url(),
        contentScale = ContentScale.FIT,
        config = config,
        type = MediaType.HLS,
        hlsContentProtectionInfo = mediaItem.contentProtectionInfo(),
        audioUrl = mediaItem.audioUrl()
    )
}
