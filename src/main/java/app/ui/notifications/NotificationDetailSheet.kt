/*
 * Renders a modal bottom sheet for an opened notification and turns the notification's target into
 * a call-to-action label. NotificationDetailSheet reads the title, message, image, date, loading
 * and error fields from the passed state. It decides the layout from two derived flags: whether
 * the title or message has text, and whether a load is in progress. It asks targetActionLabel for
 * the button text, so an action button appears only for targets that function maps to a label,
 * while the Close button is shown in every state.
 */
package app.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.SButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import com.selvario.models.NotificationTarget
import dates.DateFormatter

/**
 * Modal sheet showing the full message of an opened notification, with an
 * optional call-to-action button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationDetailSheet(
    state: TestTakingViewModel,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping at a half-expanded position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val data = state.openData
    val target = data?.target
    // A null label means the target offers nothing to do, and the action button further down is
    // then left out.
    val actionLabel = targetActionLabel(target)
    // targetActionLabel does not recognise "course_unavailable", so such a target gets a null
    // label: the sheet shows the unavailable notice and Close but no action button.
    val courseUnavailable = target?.type == "course_unavailable"
    // Blank title and blank message are treated as content not yet present; this flag chooses
    // between showing the content and showing the spinner, and also picks which button is shown.
    val hasContent = state.title.isNotBlank() || state.message.isNotBlank()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
    ) {
        // The column scrolls so long messages stay reachable inside the sheet; spacedBy adds 16dp
        // only between children actually emitted, so skipped sections leave no gap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // A null or blank URL skips the image frame entirely; otherwise the image is fitted,
            // not cropped, inside a rounded 16:9 frame whose background fills any leftover space.
            state.imageUrl?.takeIf { it.isNotBlank() }?.let { imageUrl ->
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh),
                ) {
                    SImageViewAsync(
                        url = imageUrl,
                        modifier = Modifier.fillMaxSize(),
                        placeholder = null,
                        contentScale = ContentScale.Fit,
                    )
                }
            }

            // Content wins over the spinner: if the title or message has text it is shown even
            // while isLoading is still true.
            if (hasContent) {
                Row(verticalAlignment = Alignment.Top) {
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The badge icon is decorative, so contentDescription is null and
                        // accessibility services skip it.
                        Icon(
                            imageVector = R.r_2.a(M.a.d.a),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = MaterialTheme.colorScheme.onPrimary,
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) gives the title only the width left after the 44dp badge and 14dp
                    // spacer, so a long title wraps instead of pushing past the row.
                    STextView.renderText(
                        htmlContent = state.title,
                        modifier = Modifier.weight(1f).padding(top = 2.dp),
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                        ),
                    )
                }

                // Message
                STextView.renderText(
                    htmlContent = state.message,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    ),
                )

                // Date
                val dateStr = DateFormatter.formatDate(state.createdAt)
                // The date line is left out whenever the formatter returns an empty string.
                if (dateStr.isNotEmpty()) {
                    STextView.renderText(
                        htmlContent = dateStr,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }
            } else if (state.isLoading) {
                // Nothing to show yet while the full message is loading
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 40.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }

            // The error is shown independently of the content and loading branches, so it can
            // appear below the content, below the spinner, or on its own.
            state.errorMessage?.let { message ->
                STextView.renderText(
                    htmlContent = message,
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.error,
                    ),
                )
            }

            // This notice appears together with whatever else is shown; no action button
            // accompanies it, because the label is null for this type.
            if (courseUnavailable) {
                STextView.renderText(
                    htmlContent = "This content isn't available any more.",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = MaterialTheme.colorScheme.error,
                    ),
                )
            }

            // Disabled loading button while content is still being fetched
            if (state.isLoading && hasContent) {
                // While a reload runs with content already on screen, a disabled SButton with
                // isLoading set takes the action slot, so onAction cannot fire until loading ends.
                SButton(
                    text = "",
                    isLoading = true,
                    enabled = false,
                    onClick = {},
                )
            } else {
                // Reached when not loading, or when loading with no content (the spinner is then
                // above); the button appears only for a non-null label.
                actionLabel?.let { label ->
                    SButton(
                        text = label,
                        onClick = onAction,
                    )
                }
            }

            // Close calls the same onDismiss that the sheet receives for gesture or outside-tap
            // dismissal, so the caller handles both in one place.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                Text("Close")
            }
        }
    }
}

/** Label for the call-to-action button, or null when the target offers no action. */
fun targetActionLabel(target: NotificationTarget?): String? {
    // isNullOrBlank is true for a null target, a null id or a blank id, so hasId is false in all
    // three cases.
    val hasId = !target?.id.isNullOrBlank()
    // A null target gives a null type and falls to else, returning null. "course" and "package"
    // need an id, "my-courses" and "home" need nothing, and "external" needs a non-blank url
    // instead of an id.
    return when (target?.type) {
        "course" -> if (hasId) "Go to course" else null
        "content" -> when {
            // The content-type labels need an id; with a blank id, or a contentType other than
            // video, pdf or document, evaluation falls through to the courseId check.
            hasId && target?.contentType == "video" -> "Watch video"
            hasId && target?.contentType == "pdf" -> "Open PDF"
            hasId && target?.contentType == "document" -> "Open document"
            // Example: type "content", contentType "audio", courseId "42" matches no earlier
            // branch and yields "Go to course"; with a blank courseId it yields null.
            !target?.courseId.isNullOrBlank() -> "Go to course"
            else -> null
        }
        "package" -> if (hasId) "View package" else null
        "my-courses" -> "Go to my courses"
        "home" -> "Go to home"
        "external" -> if (!target?.url.isNullOrBlank()) "Open link" else null
        else -> null
    }
}
