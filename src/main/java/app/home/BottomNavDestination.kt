/*
 * Describes one bottom navigation entry: a label, a route of any non-null type, and optional
 * drawable or vector icons for each selection state.
 */
package app.home

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

data class BottomNavDestination<T : Any>(
    val name: String,
    val route: T,
    val iconUnselected: DrawableResource? = null,
    val iconSelected: DrawableResource? = null,
    val iconUnselectedVector: ImageVector? = null,
    val iconSelectedVector: ImageVector? = null,
)
