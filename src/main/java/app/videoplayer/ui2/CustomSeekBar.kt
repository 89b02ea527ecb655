/*
 * Draws a horizontal seek bar on a Canvas and turns taps and horizontal drags into values from 0
 * to maxProgress. The pointer handlers write to shared remembered state (dragPosition, isDragging,
 * isPressed, seekBarWidth), and the Canvas reads that state on every draw, so the bar follows the
 * finger while the caller is told through onValueChange. A tap reports one value and then
 * finishes. A drag reports on start and on each move, and finishes only on a normal end. Chapters
 * split the track into gapped segments, each filled with its buffered and played parts.
 */
package app.videoplayer.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selvario.models.Chapter
import androidx.compose.animation.core.FastOutSlowInEasing

/**
 * Custom Seek Bar Composable that provides an interactive video progress slider
 * with a thumb, a progress track, a buffered track and chapter segments.
 */
@Composable
fun CustomSeekBar(
    modifier: Modifier = Modifier,
    progress: Float,  // Current progress
    maxProgress: Float, // Total length
    onValueChange: (Float) -> Unit, // Callback for value changes on tap and drag
    onValueChangeFinished: () -> Unit, // Callback when a tap or a drag ends
    thumbRadius: Dp = 6.dp,
    trackHeight: Dp = 4.dp,
    activeTrackColor: Color = Color.White,
    inactiveTrackColor: Color = Color.Gray.copy(alpha = 0.5f),
    thumbColor: Color = Color.White,
    rippleColor: Color = Color.White.copy(alpha = 0.2f),
    showThumbAlways: Boolean = false // Control thumb visibility
    , chapters: List<Chapter>? = null,
    bufferedProgress: Float = 0f,
    bufferedTrackColor: Color = Color.Gray.copy(alpha = 0.3f)
) {
    val density = LocalDensity.current
    var isDragging by remember { mutableStateOf(false) }
    var isPressed by remember { mutableStateOf(false) }
    // The value that is actually drawn, which can differ from progress. Gestures overwrite it, and
    // the effect below resyncs it from progress.
    var dragPosition by remember { mutableStateOf(progress) }
    // Starts at 1f so the position division has a nonzero divisor before the first size callback
    // replaces it with the measured width in pixels.
    var seekBarWidth by remember { mutableStateOf(1f) }

    // Animate track height
    val animatedTrackHeight by animateFloatAsState(
        targetValue = if (isDragging || isPressed) {
            // A press or a drag grows the track to 1.5 times its height, so 4.dp becomes 6.dp
            // before conversion. The animated value is in pixels and goes straight into the
            // drawing.
            with(density) { (trackHeight * 1.5f).toPx() }
        } else {
            with(density) { trackHeight.toPx() }
        },
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
        label = "Track Height Animation"
    )

    // Animate thumb size
    val animatedThumbRadius by animateFloatAsState(
        targetValue = if (isDragging || isPressed) {
            with(density) { (thumbRadius * 1.3f).toPx() }
        } else {
            with(density) { thumbRadius.toPx() }
        },
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
        label = "Thumb Scale Animation"
    )

    // Animate ripple effect
    val rippleRadius by animateFloatAsState(
        targetValue = if (isDragging) {
            // The ripple grows only during a drag, to 2.5 times thumbRadius (15.dp for the default
            // 6.dp), and shrinks to zero over 300 ms once the drag ends.
            with(density) { (thumbRadius * 2.5f).toPx() }
        } else {
            0f
        },
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
        label = "Ripple Animation"
    )

    // Follow the external progress while the user is not dragging
    LaunchedEffect(progress, maxProgress) {
        // Skipping the update during a drag stops incoming progress from pulling the thumb away
        // from the finger. After the drag, the bar resyncs only at the next change of progress or
        // maxProgress.
        if (!isDragging) {
            dragPosition = progress
        }
    }

    // The box is four thumb radii tall, which gives a touch area taller than the track. Both
    // pointer blocks are keyed on maxProgress, so their handlers restart with the new value when
    // it changes.
    Box(
        modifier = modifier
            .height(thumbRadius * 4)
            .onSizeChanged { seekBarWidth = it.width.toFloat() }
            .pointerInput(maxProgress) {
                // A tap maps x proportionally: x = 100 on a 400 px bar with maxProgress 120 gives
                // 30, clamped to the range. onPress keeps isPressed true until release or
                // cancellation, which keeps the track and thumb enlarged.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { offset ->
                        dragPosition = (offset.x / seekBarWidth * maxProgress).coerceIn(0f, maxProgress)
                        onValueChange(dragPosition)
                        onValueChangeFinished()
                    }
                )
            }
            .pointerInput(maxProgress) {
                // Each move consumes its change and recomputes the value from the absolute x
                // instead of adding deltas. Cancel clears the flags without calling
                // onValueChangeFinished.
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        isDragging = true
                        isPressed = true
                        dragPosition = (offset.x / seekBarWidth * maxProgress).coerceIn(0f, maxProgress)
                        onValueChange(dragPosition)
                    },
                    onDragEnd = {
                        isDragging = false
                        isPressed = false
                        onValueChangeFinished()
                    },
                    onDragCancel = {
                        isDragging = false
                        isPressed = false
                    },
                    onHorizontalDrag = { change, _ ->
                        change.consume()
                        dragPosition = (change.position.x / seekBarWidth * maxProgress).coerceIn(0f, maxProgress)
                        onValueChange(dragPosition)
                    }
                )
            }
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight * 2)
                .align(Alignment.Center)
        ) {
            val canvasSize = size.width
            val thumbRadiusPx = animatedThumbRadius
            val trackHeightPx = animatedTrackHeight
            // Values scale by the canvas width: dragPosition 30 of 120 on a 400 px canvas gives
            // 100 px. The buffered width uses the same scale.
            val progressWidth = (dragPosition / maxProgress) * canvasSize
            val bufferedWidthScaled = (bufferedProgress / maxProgress) * canvasSize
            val centerY = size.height / 2
            val cornerRadius = trackHeightPx / 2f

            // Drawing order matters: the inactive, buffered and played layers are drawn in that
            // order, each from the left edge, so each later layer paints over the earlier ones.
            if (chapters.isNullOrEmpty()) {
                // 1. Draw the inactive track
                drawRoundRect(
                    color = inactiveTrackColor,
                    topLeft = Offset(0f, centerY - trackHeightPx / 2),
                    size = Size(canvasSize, trackHeightPx),
                    cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                )

                // 2. Draw buffered track
                if (bufferedProgress > 0f && bufferedWidthScaled > 0f) {
                    drawRoundRect(
                        color = bufferedTrackColor,
                        topLeft = Offset(0f, centerY - trackHeightPx / 2),
                        size = Size(bufferedWidthScaled, trackHeightPx),
                        cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                    )
                }

                // 3. Draw the active track (progress)
                if (progressWidth > 0f) {
                    drawRoundRect(
                        color = activeTrackColor,
                        topLeft = Offset(0f, centerY - trackHeightPx / 2),
                        size = Size(progressWidth, trackHeightPx),
                        cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                    )
                }
            } else {
                // Draw one segment per chapter, separated by a small gap
                val gapWidth = trackHeightPx * 0.6f
                val segmentCornerRadius = trackHeightPx / 2f
                // Chapter starts are divided by 1000 to match maxProgress, so progress values are
                // expected in seconds. distinct removes a chapter starting exactly at 0 or at
                // maxProgress, and sorting keeps the pairs adjacent even when chapters arrive
                // unordered.
                val boundaries = buildList {
                    add(0f)
                    chapters.forEach { chapter ->
                        add(chapter.startTimeMs / 1000f)
                    }
                    add(maxProgress)
                }.distinct().sorted()

                // Each adjacent pair becomes one segment, inset by half a gap at each end. With a
                // 6 px track the gap is 3.6 px, so the pair 0 and 60 of 120 on a 400 px canvas
                // spans 1.8 to 198.2, a width of 196.4.
                boundaries.zipWithNext().forEach { (start, end) ->
                    val startX = (start / maxProgress) * canvasSize
                    val endX = (end / maxProgress) * canvasSize
                    val segmentStart = startX + gapWidth / 2
                    val segmentWidth = (endX - gapWidth / 2 - segmentStart).coerceAtLeast(0f)
                    // A segment with no width left after the insets is skipped, together with its
                    // buffered and played fills.
                    if (segmentWidth <= 0f) return@forEach

                    drawRoundRect(
                        color = inactiveTrackColor,
                        topLeft = Offset(segmentStart, centerY - trackHeightPx / 2),
                        size = Size(segmentWidth, trackHeightPx),
                        cornerRadius = CornerRadius(segmentCornerRadius, segmentCornerRadius)
                    )

                    if (bufferedProgress > 0f) {
                        // The global width minus the segment start, clamped to 0..segmentWidth,
                        // fills earlier segments completely, the current one partly and later ones
                        // not at all.
                        val bufferedSegmentWidth = (bufferedWidthScaled - segmentStart).coerceIn(0f, segmentWidth)
                        if (bufferedSegmentWidth > 0f) {
                            drawRoundRect(
                                color = bufferedTrackColor,
                                topLeft = Offset(segmentStart, centerY - trackHeightPx / 2),
                                size = Size(bufferedSegmentWidth, trackHeightPx),
                                cornerRadius = CornerRadius(segmentCornerRadius, segmentCornerRadius)
                            )
                        }
                    }

                    // With progressWidth 250 and a segment starting at 201.8, 48.2 px of that
                    // segment is filled. A position inside a gap adds nothing.
                    val playedSegmentWidth = (progressWidth - segmentStart).coerceIn(0f, segmentWidth)
                    if (playedSegmentWidth > 0f) {
                        drawRoundRect(
                            color = activeTrackColor,
                            topLeft = Offset(segmentStart, centerY - trackHeightPx / 2),
                            size = Size(playedSegmentWidth, trackHeightPx),
                            cornerRadius = CornerRadius(segmentCornerRadius, segmentCornerRadius)
                        )
                    }
                }
            }

            // 4. Draw ripple effect (behind thumb)
            if (isDragging && rippleRadius > 0) {
                // The ripple and the thumb are centred on the played edge, so they follow
                // dragPosition rather than the caller's progress.
                drawCircle(
                    color = rippleColor,
                    radius = rippleRadius,
                    center = Offset(
                        x = progressWidth,
                        y = centerY
                    )
                )
            }

            // 5. Draw thumb
            if (isDragging || showThumbAlways || isPressed) {
                // At rest the thumb is hidden unless showThumbAlways is set. It is drawn after the
                // ripple so it stays on top.
                drawCircle(
                    color = thumbColor,
                    radius = thumbRadiusPx,
                    center = Offset(
                        x = progressWidth,
                        y = centerY
                    )
                )
            }
        }
    }
}
