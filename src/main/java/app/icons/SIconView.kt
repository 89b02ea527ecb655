/*
 * Draws a Material3 Icon sized in whole dp, in one form for an ImageVector and one for a Painter.
 * AppIcon forwards to the vector form and always uses the default size of 24. Each form adds the
 * size after the caller's modifier and tints with the ambient content color unless a tint is
 * given.
 */
package app.icons

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Renders [imageVector] as an [Icon] of [size] dp, tinted with [tint].
 */
@Composable
fun SIconView(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    size: Int = 24,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current
) {
    // The size is chained after the caller's modifier. A size already set in that modifier
    // therefore constrains this one: a caller's 16.dp keeps a requested 24 at 16.
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier.size(size.dp),
        tint = tint
    )
}

/** Painter form (conditions, empty states). */
@Composable
fun SIconView(
    painter: androidx.compose.ui.graphics.painter.Painter,
    modifier: Modifier = Modifier,
    size: Int = 24,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current
) {
    // The tint replaces the painter's own colors. Passing Color.Unspecified leaves them as drawn.
    Icon(
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier.size(size.dp),
        tint = tint
    )
}

/** SIconView under the name the course screens call it by. */
@Composable
fun AppIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null,
) = SIconView(imageVector = imageVector, modifier = modifier, contentDescription = contentDescription, tint = tint)
