package app.progress

import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.FloatingActionButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.DefaultShadowColor
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Elevation + shadow helpers that honor the lite mode switch:
 *
 * - [resolveElevation] returns `0.dp` when lite mode is on so widgets that
 *   take an elevation argument directly don't draw shadows.
 * - [liteCardElevation] and [liteElevatedCardElevation] mirror the Material3
 *   card elevations but yield a zero-elevation config when lite mode is on.
 * - [liteFabElevation] mirrors `FloatingActionButtonDefaults.elevation` similarly.
 * - [liteShadow] draws no shadow when lite mode is on and otherwise forwards
 *   to `Modifier.shadow`.
 */

fun resolveElevation(elevation: Dp): Dp {
    // This reads Compose state through isEnabled, so a caller in composition recomposes when the
    // mode or the auto state changes.
    return if (ShadowSettings.isEnabled()) 0.dp else elevation
}

@Composable
fun liteCardElevation(defaultElevation: Dp = 0.dp): CardElevation {
    return if (ShadowSettings.isEnabled()) {
        // Every interaction state is zeroed, not just the default, so pressing, hovering or
        // dragging cannot bring the shadow back.
        CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            draggedElevation = 0.dp,
            disabledElevation = 0.dp
        )
    } else {
        // Only the resting elevation is overridden; interaction states keep Material's own
        // defaults.
        CardDefaults.cardElevation(defaultElevation = defaultElevation)
    }
}

@Composable
fun liteElevatedCardElevation(): CardElevation {
    return if (ShadowSettings.isEnabled()) {
        CardDefaults.elevatedCardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            draggedElevation = 0.dp,
            disabledElevation = 0.dp
        )
    } else {
        CardDefaults.elevatedCardElevation()
    }
}

@Composable
fun liteFabElevation(): FloatingActionButtonElevation {
    return if (ShadowSettings.isEnabled()) {
        // The FAB elevation takes four states, and all of them are zeroed.
        FloatingActionButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        )
    } else {
        FloatingActionButtonDefaults.elevation()
    }
}

/**
 * Shadow modifier that draws no shadow when lite mode is enabled.
 *
 * In lite mode the [modifier] is only clipped to [shape] when [clip] is set;
 * otherwise this is `Modifier.shadow(elevation, shape, clip, ambientColor, spotColor)`.
 */
fun liteShadow(
    modifier: Modifier,
    elevation: Dp,
    shape: Shape = RectangleShape,
    clip: Boolean = elevation > 0.dp,
    ambientColor: Color = DefaultShadowColor,
    spotColor: Color = DefaultShadowColor
): Modifier {
    return if (ShadowSettings.isEnabled()) {
        // The outline stays without the shadow. With the default clip, elevation 4.dp still clips
        // to shape here, while 0.dp leaves the modifier untouched.
        if (clip) modifier.clip(shape) else modifier
    } else {
        modifier.shadow(
            elevation = elevation,
            shape = shape,
            clip = clip,
            ambientColor = ambientColor,
            spotColor = spotColor
        )
    }
}
