package app.coursedetails

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.components.themecolor.rememberThemeColor
import app.coursedetails.components.CoursePreviewPlayer
import app.media.VideoSource
import app.player.createPlayer
import app.player.play
import app.player.stop
import com.selvario.models.ContentType
import com.selvario.models.CourseDetailContent
import com.selvario.models.VideoInfo
import com.selvario.models.VideoType

// The course preview overlay of CourseDetailScreen: the VIDEO_PREVIEW section's video plays
// through the player stack (createPlayer -> BottomSheet, CoursePreviewPlayer -> videoPlayer).

/** The preview video of the page's VIDEO_PREVIEW section over the dimmed screen while [showPlayer]. */
@Composable
fun CoursePreviewOverlay(
    contents: List<CourseDetailContent>?,
    showPlayer: Boolean,
    onClose: () -> Unit,
) {
    val videoThumbnail = remember(contents) {
        contents?.find { ContentType.fromValue(it.type) == ContentType.VIDEO_PREVIEW }?.thumbnail
    }
    // A blank URL counts as having no preview.
    val hasPreview = !videoThumbnail?.videoUrl.isNullOrBlank()
    val themeColor = rememberThemeColor(
        MaterialTheme.colorScheme.primary,
        videoThumbnail?.accentColor,
        videoThumbnail?.accentColorDark
    )

    val videoSource = remember(videoThumbnail?.videoUrl) {
        videoThumbnail?.videoUrl?.takeIf { it.isNotBlank() }?.let { url ->
            VideoSource(url, VideoType.fromUrl(url) ?: VideoType.DEFAULT)
        }
    }

    // A new player is built only when the video source changes. The title is taken from the
    // thumbnail at that moment.
    val player by remember(videoSource) {
        val info = VideoInfo(id = "", title = videoThumbnail?.title ?: "", subtitle = "")
        derivedStateOf { videoSource?.let { createPlayer(it, info) } }
    }
    val isFullScreen = player?.isFullScreen() ?: false

    // Copied to a local so the null check smart-casts; player is a delegated property.
    val currentPlayer = player
    if (showPlayer && currentPlayer != null) {
        // Starts playback each time the overlay enters composition; hiding the overlay removes
        // this effect.
        LaunchedEffect(Unit) {
            currentPlayer.play()
        }

        // In windowed mode a tap on the dimmed area closes the player
        val backgroundModifier = if (isFullScreen) {
            // Full screen has no tap-to-close; closing goes through the player's own callback.
            Modifier.background(Color.Black)
        } else {
            Modifier
                .background(Color.Black.copy(alpha = 0.88f))
                .clickable {
                    currentPlayer.stop()
                    onClose()
                }
        }

        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().then(backgroundModifier),
            contentAlignment = Alignment.Center
        ) {
            val playerModifier = if (isFullScreen) {
                Modifier.fillMaxSize()
            } else {
                // 16:9 player that fits both the available width (capped at 600dp) and height
                val maxPlayerWidth = if (maxWidth < 600.dp) maxWidth - 32.dp else 600.dp
                // Example: 400×300dp gives min(368, 268×16/9 ≈ 476) = 368dp wide. 800×360dp gives
                // min(600, 328×16/9 ≈ 583) ≈ 583dp wide.
                val widthForHeight = (maxHeight - 32.dp) * (16f / 9f)
                Modifier.width(minOf(maxPlayerWidth, widthForHeight)).aspectRatio(16f / 9f)
            }

            CoursePreviewPlayer(
                currentPlayer,
                themeColor,
                isFullScreen,
                {
                    currentPlayer.stop()
                    onClose()
                },
                playerModifier
            )
        }
    }
}
