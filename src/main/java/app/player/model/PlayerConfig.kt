/*
 * Holds every option of the embedded player's controls in one data class, so a variant is made
 * with copy. The body maps these options onto the accessor names the controls call. Some accessors
 * are aliases of a field, others combine two fields, and several return fixed values that no
 * constructor argument changes.
 */
package app.player.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.resource.PainterSource
import com.selvario.models.Chapter

/**
 * What the embedded player shows and allows: the menus and buttons, how the controls hide, the
 * seek bar's look and its chapter marks, and whether positions are saved for a resume.
 */
data class PlayerConfig(
    val showPlaybackMenu: Boolean = true,
    val showAppBackButton: Boolean = false,
    val showSubtitleMenu: Boolean = true,
    val autoHideControls: Boolean = true,
    val controlsHideDelaySeconds: Int = 3,
    val showSeekButtons: Boolean = true,
    val showAudioMenu: Boolean = true,
    val showLockButton: Boolean = true,
    val showCastButton: Boolean = false,
    val showPipButton: Boolean = false,
    val showDownloadButton: Boolean = false,
    val landscape: Boolean = false,
    val showNextButton: Boolean = false,
    @get:JvmName("isLiveStream") val isLive: Boolean = false,
    val saveProgress: Boolean = true,
    val chapters: List<Chapter>? = null,
    val onBackClick: (() -> Unit)? = null,
    val fontSize: Float = 12f,
    val seekStepSeconds: Int = 10,
    val longPressSpeed: Float = 2f,
    val longPressSpeedEnabled: Boolean = true,
    val watermark: WatermarkConfig? = null,
    val iconSize: Dp = 28.dp,
    val iconTint: Color = Color.White,
    val timeTextColor: Color = Color.White,
    val timeTextStyle: TextStyle = TextStyle.Default,
    val seekBarProgressColor: Color = Color.White,
    val seekBarBufferedColor: Color = Color.Gray.copy(alpha = 0.3f),
    val seekBarBackgroundColor: Color = Color.Gray.copy(alpha = 0.5f),
    val seekBarTrackHeight: Dp = 4.dp,
    val seekBarThumbSize: Dp = 6.dp,
    val topPadding: Dp = 8.dp,
    val bottomPadding: Dp = 8.dp,
    val fullScreenBottomPadding: Dp = 24.dp,
    val showTimeLabel: Boolean = true,
    val showFullScreenButton: Boolean = true,
) {
    // Both scales return fontSize itself, 12 by default, not a ratio.
    val fontScale: Float get() = fontSize
    val textScale: Float get() = fontSize
    // Always true; whether controls hide is decided by autoHideControls and its delay.
    val showControls: Boolean get() = true
    val autoHideDelaySeconds: Int get() = controlsHideDelaySeconds

    fun isActive(): Boolean = true
    fun areControlsEnabled(): Boolean = true
    // Gestures are enabled exactly when the lock button is shown.
    fun isGestureEnabled(): Boolean = showLockButton
    // The property's getter is renamed isLiveStream on the JVM because a getter named isLive would
    // clash with this function's signature.
    fun isLive(): Boolean = isLive
    // Live streams never save a position: with saveProgress true and isLive true, this gives
    // false.
    fun isSaveEnabled(): Boolean = saveProgress && !isLive
    fun shouldSaveProgress(): Boolean = isSaveEnabled()
    // Unlike saving, resuming ignores isLive.
    fun resumeEnabled(): Boolean = saveProgress
    fun hasFastSeek(): Boolean = showSeekButtons
    fun showPlayPause(): Boolean = true
    fun showLockButton(): Boolean = showLockButton
    fun useCompactControls(): Boolean = false
    fun backgroundAlpha(): Float = 0.4f
    fun animationDuration(): Int = 100
    fun iconColor(): Color = iconTint
    // All four icon getters return null, so no custom painter is supplied.
    fun playIcon(): PainterSource? = null
    fun pauseIcon(): PainterSource? = null
    fun forwardIcon(): PainterSource? = null
    fun backwardIcon(): PainterSource? = null
    // Speed and quality are both gated by the single playback-menu flag.
    fun supportsSpeed(): Boolean = showPlaybackMenu
    fun supportsQuality(): Boolean = showPlaybackMenu
    fun supportsResize(): Boolean = true
    fun supportsMute(): Boolean = true
    fun supportsAudioTracks(): Boolean = showAudioMenu
    fun supportsSubtitles(): Boolean = showSubtitleMenu
    // Returns the landscape flag under another name.
    fun containerStyle(): Boolean = landscape
}
