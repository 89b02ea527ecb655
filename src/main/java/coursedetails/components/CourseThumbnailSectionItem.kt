/*
 * Draws a course thumbnail card by stacking layers in one Box: a cropped image, or a plain
 * surface-variant fill when there is no URL; up to two chips at the top-left and up to three at
 * the bottom-left; and an optional play button in the centre. Each colour comes from
 * rememberThemeColor, fed with one of the wrapper's colour pairs and a background colour. Later
 * children of the Box paint over earlier ones, so the play overlay sits above the chips and the
 * image.
 */
package coursedetails.components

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
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import components.modifiers.sClickable
import app.components.themecolor.rememberThemeColor
import app.dashboard.component.CourseChip
import app.icon.drawIcon
import com.selvario.components.image.SImageViewAsync
import com.selvario.models.ThumbnailWrapper

/**
 * The caller's modifier applies only to the outer Box. Clicks reach onPlayClick only when the
 * wrapper asks for a play button and hasVideoPreview is true.
 */
@Composable
fun CourseThumbnailSectionItem(
    thumbnailWrapper: ThumbnailWrapper,
    modifier: Modifier = Modifier,
    hasVideoPreview: Boolean = false,
    onPlayClick: () -> Unit = {}
) {
    // Only the play icon uses this colour, as its tint.
    val themeColor = rememberThemeColor(
        backgroundColor = MaterialTheme.colorScheme.primary,
        primaryColor = thumbnailWrapper.primaryColor,
        secondaryColor = thumbnailWrapper.secondaryColor
    )
    val contentColor = rememberThemeColor(
        backgroundColor = Color.Unspecified,
        primaryColor = thumbnailWrapper.accentColor,
        secondaryColor = thumbnailWrapper.textColor
    )

    // The aspect ratio sets height from width, capped at 720dp. For example, a 360dp-wide card
    // gets a height of about 360 / 1.5222223 ≈ 236.5dp.
    Box(
        modifier = modifier
            .heightIn(max = 720.dp)
            .fillMaxWidth()
            .aspectRatio(1.5222223f)
    ) {
        thumbnailWrapper.thumbnailUrl?.let {
            // Crop scales the image to cover the whole box and cuts off what overflows, so the
            // image keeps its proportions. The graphics layer draws it through an offscreen
            // buffer.
            SImageViewAsync(
                imageUrl = it,
                modifier = Modifier.fillMaxSize()
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
                contentScale = ContentScale.Crop
            )
        } ?: run {
            // When thumbnailUrl is null, this fill keeps the card area from showing through.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
            )
        }

        // At most two chips in the top-left corner
        thumbnailWrapper.topChips?.takeIf { it.isNotEmpty() }?.let { chips ->
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Null or empty lists were skipped above. Extra chips are dropped without notice:
                // four chips show only the first two, and one chip shows just that one.
                chips.take(2).forEach { chip ->
                    CourseChip(chip)
                }
            }
        }

        // At most three chips in the bottom-left corner
        thumbnailWrapper.bottomChips?.takeIf { it.isNotEmpty() }?.let { chips ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Same rule with a limit of three: five bottom chips show the first three, in list
                // order.
                chips.take(3).forEach { chip ->
                    CourseChip(chip)
                }
            }
        }

        // showPlayButton is nullable, so comparing it to true treats null as hidden.
        if (thumbnailWrapper.showPlayButton == true) {
            // This colour is only resolved while the button is shown, since the call sits inside
            // the condition.
            val playButtonColor = rememberThemeColor(
                backgroundColor = Color.White.copy(alpha = 0.9f),
                primaryColor = thumbnailWrapper.playButtonPrimaryColor,
                secondaryColor = thumbnailWrapper.playButtonSecondaryColor
            )
            // Filling the whole card makes the entire thumbnail the tap target, not just the
            // circle. Without hasVideoPreview the button is still drawn but ignores taps.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (hasVideoPreview) Modifier.sClickable(onClick = { onPlayClick() })
                        else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The 56dp translucent dark circle surrounds the 40dp button, leaving an 8dp halo
                // on each side: (56 − 40) / 2.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(Color.Black.copy(alpha = 0.2f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Surface(
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        color = playButtonColor,
                        shadowElevation = 6.dp
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The 24dp arrow is centred inside the 40dp circle and tinted with the
                            // colour built from the wrapper's primary and secondary colours.
                            drawIcon(
                                Icons.Filled.PlayArrow,
                                modifier = Modifier.size(24.dp),
                                tint = themeColor
                            )
                        }
                    }
                }
            }
        }
    }
}
