/*
 * Draws a fixed-height hero banner with three layers: the instructor image (or a flat
 * surfaceVariant fill), a vertical gradient, and the name with an optional title at the bottom
 * start. The back layer's vertical shift is set inside a graphicsLayer block by applyHeroParallax.
 * That function reads the scroll offset through the provider lambda, so the value is read when the
 * layer is updated rather than when the banner is composed.
 */
package instructor.sidepanel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.ImageView
import com.selvario.components.text.STextView
import dimens.ScreenHorizontalPadding

/**
 * Hero banner with the instructor image (or a placeholder background), a gradient overlay,
 * and the name/title stacked at the bottom start.
 */
@Composable
fun InstructorHeroHeader(
    name: String,
    title: String?,
    image: String?,
    heroHeight: Dp,
    scrollOffsetProvider: () -> Int,
    modifier: Modifier = Modifier,
) {
    // Used as the gradient's end colour so the bottom edge of the banner blends into the page
    // behind it.
    val heroColor = MaterialTheme.colorScheme.background // target background color
    // The outer Box fixes the banner height, and its children draw in order: image, gradient, then
    // text on top.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(heroHeight)
    ) {
        // Only this back layer is translated, so the gradient and the text stay fixed while the
        // image shifts.
        Box(
            modifier = Modifier.matchParentSize().graphicsLayer {
                applyHeroParallax(scrollOffsetProvider, this)
            }
        ) {
            if (image != null) {
                ImageView(
                    image = image,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // When image is null, this fill still covers the whole banner, so the gradient and
                // text keep the same backdrop.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                )
            }
        }

        // Gradient overlay that fades into the background color
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        0.0f to Color.Transparent,
                        .50f to Color.Transparent,
                        .78f to heroColor.copy(alpha = 0.65f),
                        1.0f to heroColor, // fully opaque at the bottom
                    )
                )
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = ScreenHorizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is capped at two lines with an ellipsis. Because the column is
            // bottom-aligned, a longer name grows upward.
            STextView(
                text = name,
                style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Black),
                color = MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // When title is null, neither the subtitle row nor its padding is added. Otherwise the
            // title is shown in uppercase.
            title?.let { subtitle ->
                STextView(
                    text = subtitle.uppercase(),
                    style = MaterialTheme.typography.labelLarge.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    ),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.70f),
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                )
            }
        }
    }
}

// Shifts the image by half of the scroll offset for a parallax effect.
private fun applyHeroParallax(
    scrollOffsetProvider: () -> Int,
    layerScope: GraphicsLayerScope,
) = with(layerScope) {
    // Example: a provider value of 120 gives translationY = 60f, and 0 leaves the image in place.
    val offset = scrollOffsetProvider()
    val parallaxFactor = 0.5f
    translationY = offset * parallaxFactor
}
