package app.layout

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
