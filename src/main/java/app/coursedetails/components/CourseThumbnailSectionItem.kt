/*
 * Renders a course thumbnail as a fixed-ratio box that stacks, in draw order, a cropped image or a
 * plain fill, up to two chips at the top-left, up to three chips at the bottom-left, and an
 * optional centered play button. Everything shown comes from one ThumbnailWrapper, and each color
 * comes from ColorResolver.resolve given a fallback plus a light and dark pair from the wrapper.
 * The wrapper decides whether the play button appears, while hasVideoPreview alone decides whether
 * tapping it calls onPlayClick.
 */
package app.coursedetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.progress.LiteShadows
import app.icons.SIconView
import app.ui.coursedetails.CourseContentFilter
import app.dashboard.component.CourseChip
import components.modifiers.sClickable
import com.selvario.components.image.ImageView
import com.selvario.models.ThumbnailWrapper

@Composable
fun CourseThumbnailSectionItem(
    thumbnailWrapper: ThumbnailWrapper,
    modifier: Modifier = Modifier,
    hasVideoPreview: Boolean = false,
    onPlayClick: () -> Unit = {}
) {
    // Falls back to the theme primary; despite its name, this value is used only as the tint of
    // the play icon further down.
    val placeholderColor = ColorResolver.resolve(
        MaterialTheme.colorScheme.primary,
        thumbnailWrapper.iconColor,
        thumbnailWrapper.iconDarkColor
    )
    val badgeBackgroundColor = ColorResolver.resolve(
        Color.Unspecified,
        thumbnailWrapper.badgeColor,
        thumbnailWrapper.badgeDarkColor
    )

    // Children of this Box draw in order, so each later layer sits over the earlier ones. Height
    // follows width through the ratio, e.g. 360dp wide gives about 236.5dp tall; the 720dp cap
    // only takes effect once width passes about 1096dp.
    Box(
        modifier = modifier
            .heightIn(max = 720.dp)
            .fillMaxWidth()
            .aspectRatio(1.5222223f)
    ) {
        // A null result from toDisplayUrl leads to a surfaceVariant fill, so the box is never left
        // blank.
        val displayUrl = CourseContentFilter.toDisplayUrl(thumbnailWrapper.thumbnail)
        if (displayUrl != null) {
            ImageView(
                modifier = Modifier.fillMaxSize(),
                url = displayUrl,
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            )
        }

        // Null and empty lists both skip the Row, so no padded empty row is laid out; with four
        // chips only the first two are drawn.
        thumbnailWrapper.topChips?.takeIf { it.isNotEmpty() }?.let { topChips ->
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                topChips.take(2).forEach { CourseChip(it) }
            }
        }

        // Same handling as the top row, but capped at three chips, so five chips show the first
        // three.
        thumbnailWrapper.bottomChips?.takeIf { it.isNotEmpty() }?.let { bottomChips ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                bottomChips.take(3).forEach { CourseChip(it) }
            }
        }

        // A null showPlayButton counts as false, which hides the whole overlay.
        val enablePlayOverlay = thumbnailWrapper.showPlayButton ?: false
        if (enablePlayOverlay) {
            // When the wrapper gives no usable color, the fallback is white at 90% opacity.
            val playButtonBackgroundColor = ColorResolver.resolve(
                Color.White.copy(alpha = 0.9f),
                thumbnailWrapper.playButtonColor,
                thumbnailWrapper.playButtonDarkColor
            )
            // The whole overlay is clickable only when a video preview exists
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (hasVideoPreview) Modifier.sClickable(onClick = onPlayClick) else Modifier),
                contentAlignment = Alignment.Center
            ) {
                // The 56dp translucent black disc frames the 40dp button, leaving an 8dp ring on
                // every side.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Color.Black.copy(alpha = 0.2f), shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Elevation goes through LiteShadows.resolveElevation rather than using the
                    // 6dp value directly.
                    Surface(
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        color = playButtonBackgroundColor,
                        shadowElevation = LiteShadows.resolveElevation(6.dp)
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon is tinted with placeholderColor, which was resolved at the
                            // top of the function.
                            SIconView(
                                imageVector = Icons.Filled.PlayArrow,
                                modifier = Modifier.size(24.dp),
                                tint = placeholderColor
                            )
                        }
                    }
                }
            }
        }
    }
}
