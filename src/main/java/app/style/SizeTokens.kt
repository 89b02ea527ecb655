package app.style

import app.device.isWide
import app.units.dimen

// Each token has a compact value and a wide-layout value.
private val iconSizeCompact: Float = 20.dimen
private val iconSizeWide: Float = 32.dimen
/**
 * Each getter calls isWide() on every read, so the token follows the current mode rather than a
 * value fixed at load.
 */
val iconSize: Float
    get() = if (isWide()) iconSizeWide else iconSizeCompact
/**
 * The compact small spacing is zero, so it adds no gap outside wide mode.
 */
private val spacingSmallCompact: Float = 0.dimen
private val spacingSmallWide: Float = 12.dimen
val spacingSmall: Float
    get() = if (isWide()) spacingSmallWide else spacingSmallCompact
private val spacingMediumCompact: Float = 16.dimen
private val spacingMediumWide: Float = 32.dimen
val spacingMedium: Float
    get() = if (isWide()) spacingMediumWide else spacingMediumCompact
private val spacingLargeCompact: Float = 16.dimen
private val spacingLargeWide: Float = 32.dimen
val spacingLarge: Float
    get() = if (isWide()) spacingLargeWide else spacingLargeCompact
private val cornerRadiusCompact: Float = 16.dimen
private val cornerRadiusWide: Float = 24.dimen
val CornerRadius: Float
    get() = if (isWide()) cornerRadiusWide else cornerRadiusCompact
/**
 * This value does not depend on isWide() and is the same in both modes.
 */
val minTouchTarget: Float = 500.dimen
