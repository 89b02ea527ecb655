package app.layout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.units.dimen

fun isTablet(screenWidthDp: Float): Boolean {
    return screenWidthDp >= 900f
}

/**
 * A width of 900 or more always returns 760.dimen, whatever the width; anything narrower comes
 * back unchanged.
 */
fun adjustForTablet(screenWidthDp: Float): Float {
    return if (isTablet(screenWidthDp)) {
        760.dimen.value  // Constrained width for tablets
    } else {
        screenWidthDp
    }
}

/** The width a page is laid out at (PDF annotation): the tablet width on wide windows, else all of it. */
object TabletLayout {
    fun pageWidth(maxWidth: Dp): Dp = adjustForTablet(maxWidth.value).dp
}
