package app.style

import androidx.compose.ui.unit.Dp
import app.device.isWide
import app.units.dimen

object SizeTokens {
    // Each token has a compact value and a wide-layout value.
    val iconSizeCompact: Dp = 20.dimen
    private val iconSizeWide: Dp = 32.dimen
    /**
     * Each getter calls isWide() on every read, so the token follows the current mode rather than a
     * value fixed at load.
     */
    val iconSize: Dp
        get() = if (isWide()) iconSizeWide else iconSizeCompact
    /**
     * The compact small spacing is zero, so it adds no gap outside wide mode.
     */
    private val spacingSmallCompact: Dp = 0.dimen
    private val spacingSmallWide: Dp = 12.dimen
    val spacingSmall: Dp
        get() = if (isWide()) spacingSmallWide else spacingSmallCompact
    private val spacingMediumCompact: Dp = 16.dimen
    private val spacingMediumWide: Dp = 32.dimen
    val spacingMedium: Dp
        get() = if (isWide()) spacingMediumWide else spacingMediumCompact
    private val spacingLargeCompact: Dp = 16.dimen
    private val spacingLargeWide: Dp = 32.dimen
    val spacingLarge: Dp
        get() = if (isWide()) spacingLargeWide else spacingLargeCompact
    private val cornerRadiusCompact: Dp = 16.dimen
    private val cornerRadiusWide: Dp = 24.dimen
    val cornerRadius: Dp
        get() = if (isWide()) cornerRadiusWide else cornerRadiusCompact
    /**
     * This value does not depend on isWide() and is the same in both modes.
     */
    val minTouchTarget: Dp = 48.dimen

    // Names the screens use for the same scale: side padding follows iconSize (20/32), gaps
    // between items follow cornerRadius (16/24), bottom space follows spacingLarge.
    val spacingIcon: Dp get() = iconSize
    val screenHorizontalPadding: Dp get() = iconSize
    val responsivePadding: Dp get() = iconSize
    val extraLarge: Dp get() = iconSize
    val itemSpacing: Dp get() = cornerRadius
    val bottomSpacing: Dp get() = spacingLarge
}
