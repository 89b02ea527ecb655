/*
 * Renders a modal bottom sheet that reports the progress of one video download and lets the user
 * cancel it. The caller passes progress on a 0 to 100 scale, a queued flag that swaps the numbers
 * for waiting text, optional video metadata, and two callbacks. The sheet keeps only one piece of
 * its own state: the flag that opens the inline cancel confirmation. Tapping the cancel row only
 * opens that confirmation, and onCancel runs only after the user presses its stop button. Private
 * helpers format seconds as short text and lay out the label-over-value pairs in the metadata
 * card.
 */
package app.comments

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.models.DownloadedVideoMeta

/**
 * progress is read as a percentage (0 to 100) and divided by 100 wherever a 0 to 1 fraction is
 * needed. When the user dismisses the sheet, onDismiss runs through onDismissRequest; the cancel
 * path never calls it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadingInfoSheet(
    meta: DownloadedVideoMeta?,
    progress: Float,
    isQueued: Boolean,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The confirmation flag lives only while the sheet is in composition, so a reopened sheet
    // starts with the confirmation hidden. The cancel row sets it to true, and only the two
    // confirmation buttons set it back to false.
    var confirmCancel by remember { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp
    ) {
        Column(Modifier.fillMaxWidth().padding(bottom = 16.dp))
        {
            // Header with progress ring
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically)
            {
                Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                    // Animated % display
                    val pct by animateFloatAsState(progress / 100f, tween(300), label = "pct")
                    CircularProgressIndicator(
                        progress = { pct },
                        modifier = Modifier.size(44.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 3.5.dp,
                        trackColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                    // The centre label shows the raw progress cut to a whole number, not the
                    // animated value, so 49.9 reads "49%". While queued it shows an ellipsis
                    // instead.
                    Text(
                        if (isQueued) "…" else "${progress.toInt()}%",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    )
                }
                Spacer(Modifier.width(14.dp))
                // Weight 1 gives the title column all the width left after the ring and spacer.
                Column(Modifier.weight(1f)) {
                    Text(
                        if (isQueued) "Queued" else "Downloading…",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                    )
                    Text(
                        if (isQueued) "Waiting to start" else "Do not close the app",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.55f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // The bar value is clamped to 0..1 before animating, so a progress above 100 or below
            // 0 draws as a full or empty bar.
            Column(Modifier.padding(horizontal = 20.dp)) {
                // Linear progress
                val barProgress by animateFloatAsState(
                    (progress / 100f).coerceIn(0f, 1f),
                    tween(300),
                    label = "bar"
                )
                LinearProgressIndicator(
                    progress = { barProgress },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant.copy(0.4f)
                )

                Spacer(Modifier.height(6.dp))

                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // This row puts the percent text at the left edge and the optional time
                    // estimate at the right edge.
                    Text(
                        if (isQueued) "Preparing…" else "${progress.toInt()}% complete",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                    )
                    // Time remaining estimate (only when not queued)
                    if (meta != null && meta.durationSeconds > 0L && !isQueued) {
                        // Using a divisor of at least 1 avoids dividing by zero when progress is
                        // 0. Any progress of 1 or less is treated as exactly 1.
                        val safeProgress = if (progress > 1f) progress else 1f
                        // Scales the video duration by the share of the download still missing
                        val remaining = ((100f - progress) * (meta.durationSeconds * 100f /
                                safeProgress).toLong() / 100f).toLong()
                        // Estimates are shown only when strictly between 0 and 36,000 seconds. At
                        // progress 100 the result is 0, so the estimate disappears. At progress
                        // 0.5 with a 600 s video, the result is 99.5 × 60,000 / 100 = 59,700,
                        // which is hidden. At progress 25 with a 600 s video, 600 × 100 / 25 =
                        // 2,400, and 75 × 2,400 / 100 = 1,800, shown as "~30m left".
                        if (remaining > 0L && remaining < 36_000L) {
                            Text(
                                "~${remaining.formatMinutesSeconds()} left",
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.4f),
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Video metadata card
            if (meta != null) {
                Surface(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(0.25f)
                ) {
                    Column(Modifier.padding(14.dp)) {
                        // The blank check has already ruled out null, so the non-null assertion on
                        // title cannot throw here.
                        if (!meta.title.isNullOrBlank()) {
                            Text(
                                meta.title!!,
                                color = MaterialTheme.colorScheme.onSurface,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // Quality is shown only when it is non-null and not blank. Course
                            // follows the same rule further down.
                            meta.quality?.takeIf { it.isNotBlank() }?.let { MiniDetail("Quality", it) }
                            // A duration of zero or less hides the Duration detail. This matches
                            // the guard on the time estimate.
                            if (meta.durationSeconds > 0L) {
                                MiniDetail(
                                    "Duration",
                                    meta.durationSeconds.formatDuration(),
                                )
                            }
                            meta.courseName?.takeIf { it.isNotBlank() }?.let { MiniDetail("Course", it) }
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            HorizontalDivider(
                Modifier.padding(horizontal = 20.dp),
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.outlineVariant.copy(0.2f)
            )

            // The cancel row that follows is clickable across its full width. Tapping it only
            // reveals the confirmation strip below; it never stops the download by itself.
            Spacer(Modifier.height(6.dp))

            // Cancel row
            Row(
                Modifier.fillMaxWidth().clickable { confirmCancel = true }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    Modifier.size(36.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.errorContainer.copy(0.35f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Cancel,
                        null,
                        Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        "Cancel download",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
                    )
                    Text(
                        "Stops the download. No data will be saved.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.4f),
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                    )
                }
            }

            // Inline confirmation strip
            AnimatedVisibility(
                visible = confirmCancel,
                enter = expandVertically(tween(200)),
                exit = shrinkVertically(tween(150))
            ) {
                // The strip expands over 200 ms when the flag turns true and shrinks over 150 ms
                // when either button clears it.
                Surface(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.errorContainer.copy(0.2f)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            "Stop this download?",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Progress will be lost and you'll need to start over.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.6f),
                            style = MaterialTheme.typography.labelSmall.copy(lineHeight = 16.sp)
                        )
                        Spacer(Modifier.height(14.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            // "Keep going" only hides the strip, leaving the download and the
                            // sheet untouched.
                            OutlinedButton(
                                onClick = { confirmCancel = false }
                            ) { Text("Keep going", color = MaterialTheme.colorScheme.onSurface.copy(0.6f)) }

                            Spacer(Modifier.width(8.dp))

                            // The flag is cleared before onCancel runs, so the strip collapses
                            // even if the caller keeps the sheet open afterwards.
                            Button(
                                onClick = {
                                    confirmCancel = false
                                    onCancel()
                                },
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.error
                                ),
                                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp)
                            ) { Text("Stop download") }
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))

            // Info note
            Text(
                "You can continue watching while downloading. " +
                        "The video will be available offline once complete.",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.28f),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 13.sp)
            )

            // A spacer with no size of its own takes its height from the navigation bar inset, so
            // the last text sits above the system bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

/**
 * When there is at least one full minute, this shows whole minutes only and drops the seconds. For
 * example, 1,800 gives "30m" and 125 gives "2m", while 45 gives "45s".
 */
private fun Long.formatMinutesSeconds(): String =
    if (this / 60L > 0L) "${this / 60L}m" else "${this % 60L}s"

/**
 * The value is split into hours, leftover minutes and leftover seconds, and only the two largest
 * nonzero units are shown. For example, 3,725 gives h = 1, m = 2, s = 5, which shows as "1h 2m". A
 * value of 125 gives "2m 5s", and 45 gives "45s".
 */
private fun Long.formatDuration(): String {
    val h = this / 3600L; val m = (this % 3600L) / 60L; val s = this % 60L
    return when {
        h > 0L -> "${h}h ${m}m"; m > 0L -> "${m}m ${s}s"; else -> "${s}s"
    }
}

/**
 * Stacks a small faint label above a single-line value that ends in an ellipsis when too long. The
 * metadata card places these pairs side by side, 16 dp apart.
 */
@Composable private fun MiniDetail(label: String, value: String) {
    Column {
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.4f),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp)
        )
        Text(
            value,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.75f),
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp, fontWeight = FontWeight.Medium)
        )
    }
}
