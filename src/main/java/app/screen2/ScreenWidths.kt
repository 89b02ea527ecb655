package app.screen2

import androidx.compose.ui.unit.dp

// Widths of 900dp and above count as expanded; expanded layouts use a fixed 760dp content width.
internal fun isExpandedWidth(screenWidthDp: Float): Boolean = screenWidthDp >= 900f

/**
 * Returns 760 from 900 up, so 1200 gives 760; 600 stays 600.
 */
internal fun clampContentWidth(screenWidthDp: Float): Float =
    if (isExpandedWidth(screenWidthDp)) 760.dp.value else screenWidthDp
