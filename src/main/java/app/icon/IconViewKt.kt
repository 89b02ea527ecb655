/*
 * Draws a Material 3 Icon from a vector at a square dp size, tinted by default with the ambient
 * content color.
 */
package app.icon

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * An Int size is turned into dp and appended to the caller's modifier, so the default 24 gives a
 * 24.dp square.
 */
@Composable
fun drawIcon(
    imageVector: ImageVector,
    modifier: Modifier = Modifier,
    size: Int = 24,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
) = Icon(
    imageVector = imageVector,
    contentDescription = contentDescription,
    modifier = modifier.size(size.dp),
    tint = tint,
)
