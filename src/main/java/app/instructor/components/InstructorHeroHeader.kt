/*
 * Draws a fixed-height header by stacking three layers in one Box: a background image with
 * parallax, a vertical gradient, and the name with an optional title pinned to the bottom-left.
 * The parallax comes from scrollOffsetProvider. It is called inside the graphicsLayer block rather
 * than during composition, so each scroll offset is read when the layer is updated. The remembered
 * block is rebuilt only when a different provider instance is passed.
 */
package app.instructor.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import androidx.compose.material3.MaterialTheme
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import dimens.ScreenHorizontalPadding

/**
 * InstructorHeroHeader — hero with a parallax image background and a gradient fade.
 *
 *   - Big name Text anchored at the bottom.
 *   - Optional title string shown below the name, upper-cased.
 */
@Composable
fun InstructorHeroHeader(
    name: String,
    title: String?,
    image: String?,
    heroHeight: Dp,
    scrollOffsetProvider: () -> Int,
    modifier: Modifier = Modifier
) {
    // The colour scheme is read once and shared by the placeholder, the gradient and both text
    // colours, so the fade and the text always match the current theme.
    val scheme = MaterialTheme.colorScheme
    // Box children draw in declaration order, so the image sits at the bottom, the gradient covers
    // it, and the text is on top of both; reordering them would hide the text.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(heroHeight)
    ) {
        // Image background, moving at half the scroll speed
        Box(
            modifier = Modifier
                .matchParentSize()
                .graphicsLayer(
                    remember<GraphicsLayerScope.() -> Unit>(scrollOffsetProvider) {
                        { translationY = scrollOffsetProvider() * 0.5f }
                    }
                )
        ) {
            // Only null skips the loader; an empty string is still passed to SImageViewAsync.
            if (image != null) {
                SImageViewAsync(
                    image = image,
                    modifier = Modifier.fillMaxSize(),
                    size = null,
                    contentScale = ContentScale.Crop
                )
            } else {
                // The placeholder fills the same parallax layer, so it moves with the scroll
                // exactly as an image would.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(scheme.surfaceVariant)
                )
            }
        }

        // Vertical gradient overlay fading into the surface colour
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                     Brush.verticalGradient(
                   0.0f to Color.Transparent,
                    0.50f to Color.Transparent,
                    0.78f to scheme.surface.copy(alpha = 0.65f), // fade zone
                    1.0f to scheme.surface
                )
                )
        )

        // Name anchored at the bottom, optional title below it
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = ScreenHorizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is limited to two lines with an ellipsis so long names cannot push the
            // column above the opaque lower part of the gradient.
            STextView.renderText(
                text = name,
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                color = scheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // An empty title still renders and adds 12dp of padding; only null removes it.
            if (title != null) {
                // Kotlin's uppercase() ignores the device locale, so the title is upper-cased the
                // same way everywhere.
                STextView.renderText(
                    text = title.uppercase(),
                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 2.sp
                    ),
                    color = scheme.onSurface.copy(alpha = 0.7f)
                )
            }
        }
    }
}
