package app.home

import androidx.compose.ui.graphics.vector.ImageVector
import kv.e_2

/**
 * Every field but name and route defaults to null, so a destination may carry any of the icons.
 */
data class BottomNavDestination<T : Any>(
    val name: String,
    val route: T,
    val iconUnselected: e_2? = null,
    val iconSelected: e_2? = null,
    val iconUnselectedVector: ImageVector? = null,
    val iconSelectedVector: ImageVector? = null,
)
