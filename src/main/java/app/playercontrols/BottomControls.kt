/*
 * Draws the player's bottom overlay: a time and chapter label with an optional full-screen toggle,
 * placed above a seek bar and anchored to the bottom-left of a full-size box. BottomControls gates
 * everything on the config flag and fades the row with showControls. BottomControlsRow builds the
 * seek bar and forwards drag events, while ChapterRow builds the label and the button. Seeking
 * runs through the callbacks in a fixed order: each drag change calls onSeekStart, then
 * onChangeSliderTime(value); when the drag ends, onChangeSliderTime(null) runs, then onSeekTo with
 * the last dragged value.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import components.modifiers.sClickable
import app.player.model.PlayerConfig
import app.videoplayer.ui2.AnimatedClickableIcon
import app.videoplayer.ui2.CustomSeekBar
import app.hls.formatTime

@Composable
fun BottomControls(
    playerConfig: PlayerConfig,
    paddingValues: PaddingValues,
    currentTime: Float,
    totalTime: Float,
    showControls: Boolean,
    isFullScreen: Boolean,
    bufferedProgress: Float,
    onSeekStart: () -> Unit,
    onChangeSliderTime: (Float?) -> Unit,
    onSeekTo: (Float) -> Unit,
    onFullScreenToggle: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)? = null,
) {
    // When the config hides controls, nothing is composed at all, whatever showControls says;
    // showControls only drives the fade.
    if (playerConfig.showControls) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The bottom padding is added on top of the caller's padding values and switches
            // between two config amounts by full-screen state.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(paddingValues)
                    .padding(
                        bottom = if (isFullScreen) playerConfig.fullScreenBottomPadding
                        else playerConfig.bottomPadding
                    )
            ) {
                // The row fades in and out rather than appearing at once, and it leaves
                // composition once the fade-out finishes.
                AnimatedVisibility(
                    visible = showControls,
                    modifier = Modifier,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    BottomControlsRow(
                        playerConfig,
                        currentTime,
                        totalTime,
                        isFullScreen,
                        bufferedProgress,
                        onSeekStart,
                        onChangeSliderTime,
                        onSeekTo,
                        onFullScreenToggle,
                        onChapterClickedCallback
                    )
                }
            }
        }
    }
}

@Composable
private fun BottomControlsRow(
    playerConfig: PlayerConfig,
    currentTime: Float,
    totalTime: Float,
    isFullScreen: Boolean,
    bufferedProgress: Float,
    onSeekStart: () -> Unit,
    onChangeSliderTime: (Float?) -> Unit,
    onSeekTo: (Float) -> Unit,
    onFullScreenToggle: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)?
) {
    // Last value picked on the seek bar, reported once sliding ends
    var sliderTime = currentTime
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // The label row and its 8dp gap appear only when at least one of their two items is
            // enabled, so the seek bar sits alone otherwise.
            if (playerConfig.showTimeLabel || playerConfig.showFullScreenButton) {
                ChapterRow(
                    playerConfig,
                    currentTime,
                    totalTime,
                    isFullScreen,
                    onFullScreenToggle,
                    onChapterClickedCallback
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Dragging to 42.5 and releasing gives onSeekStart(), onChangeSliderTime(42.5), then
            // onChangeSliderTime(null) and onSeekTo(42.5). The preview is cleared before the seek
            // is requested, and the seek uses the value stored by the last change rather than
            // currentTime.
            CustomSeekBar(
                modifier = Modifier.fillMaxWidth(),
                progress = currentTime,
                maxProgress = totalTime,
                onValueChange = { value ->
                    sliderTime = value
                    onSeekStart()
                    onChangeSliderTime(value)
                },
                onValueChangeFinished = {
                    onChangeSliderTime(null)
                    onSeekTo(sliderTime)
                },
                trackHeight = playerConfig.seekBarTrackHeight,
                thumbRadius = playerConfig.seekBarThumbSize,
                activeTrackColor = playerConfig.seekBarProgressColor,
                bufferedTrackColor = playerConfig.seekBarBufferedColor,
                inactiveTrackColor = playerConfig.seekBarBackgroundColor,
                chapters = playerConfig.chapters,
                bufferedProgress = bufferedProgress
            )
        }
    }
}

@Composable
private fun ChapterRow(
    playerConfig: PlayerConfig,
    currentTime: Float,
    totalTime: Float,
    isFullScreen: Boolean,
    onFullScreenToggle: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)?
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (playerConfig.showTimeLabel) {
            // With chapter starts at 0, 60000 and 120000 ms and currentTime 75.2, the descending
            // scan compares 75200 against each start and first matches 60000, so that chapter's
            // title is shown. A null chapter list, or a position before every start, leaves
            // current null. The factor of 1000 means currentTime is taken in seconds and
            // startTimeMs in milliseconds.
            val chapters = playerConfig.chapters
            // Latest chapter that has already started at the current position
            val current =
                chapters
                    ?.sortedByDescending { it.startTimeMs }
                    ?.firstOrNull { currentTime * 1000 >= it.startTimeMs }
            // The label reads "elapsed/total", with " • title" appended only when a chapter
            // matched.
            val label = buildAnnotatedString {
                append(formatTime(currentTime) + "/" + formatTime(totalTime))
                if (current != null) {
                    append(" • " + current.title)
                }
            }
            // Tapping the label invokes the chapter callback if one was given. The weight lets the
            // text fill the spare width, and single-line ellipsis keeps a long title from pushing
            // the button off the row.
            Text(
                text = label,
                modifier = Modifier
                    .sClickable { onChapterClickedCallback?.invoke() }
                    .weight(1f)
                    .padding(end = 8.dp),
                color = playerConfig.timeTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = playerConfig.timeTextStyle
            )
        } else {
            // The empty weighted spacer keeps the full-screen button at the end of the row when
            // the label is hidden.
            Spacer(modifier = Modifier.weight(1f))
        }
        if (playerConfig.showFullScreenButton) {
            // The icon shows the exit glyph while in full screen. A click passes the negated
            // state, so the callback receives the requested state rather than the current one.
            AnimatedClickableIcon(
                imageVector = if (isFullScreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
                contentDescription = "FullScreen",
                tint = playerConfig.iconTint,
                iconSize = playerConfig.iconSize,
                animationDuration = playerConfig.animationDuration(),
                onClick = { onFullScreenToggle(!isFullScreen) }
            )
        }
    }
}
