/*
 * Builds a full-height modal bottom sheet that shows one notification's image, title, message,
 * time and an optional action button. It also maps the notification's target to that button's
 * label. NotificationDetailSheet reads the target from state.data and passes it through
 * getActionLabel. The action button appears only when a label comes back, and tapping it calls the
 * caller's onAction. The loading flag shows as a spinner before any text exists and as a disabled
 * loading button once text is present.
 */
package app.home.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.format.formatNotificationTime
import app.progress.LoadingIndicator
import com.selvario.attendance.AttendanceFormats
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.hr.CalendarFormatter
import com.selvario.models.NotificationTarget
import com.selvario.payroll.PayFormatter
import com.selvario.staff.StaffDates

/**
 * Label of the action button for a notification target, or null when the
 * target offers no action.
 */
public fun getActionLabel(target: NotificationTarget?): String? {
  // True only when the id is non-null and not whitespace. The course, package, reel, delivery and
  // content branches depend on it.
  val hasId: Boolean = !target?.id.isNullOrBlank()
  // A null target gives a null type, so it falls to the else branch and no button is offered.
  when (target?.type) {
    "hr_approval", "calendar", "hr", "hr_documents", "calendar_plan" ->
      return CalendarFormatter.actionLabel(target?.type, target?.id)
    "my-courses" -> return "Go to my courses"
    "external" ->
      return if (!target?.url.isNullOrBlank()) "Open link" else null
    "course" -> return if (hasId) "Go to course" else null
    "package" -> return if (hasId) "View package" else null
    "payroll" -> return PayFormatter.actionLabel(target?.id)
    "class-attendance" -> return AttendanceFormats.actionLabel()
    "home" -> return "Go to home"
    "reel" -> {
      // A reel without an id gets no button even when replyId is set.
      if (!hasId) {
        return null
      }
      // A non-blank replyId takes precedence, so reel id "r1" with reply "x" gives "See the
      // reply".
      return if (!target?.replyId.isNullOrBlank()) "See the reply"
          else "Watch reel"
    }
    "staff" -> return StaffDates.actionLabel(target?.id)
    "delivery" -> return if (hasId) "Track delivery" else "My deliveries"
    "content" -> {
      // The content type is consulted only when an id exists. For example, contentType "video"
      // with a blank id and courseId "c1" skips all three checks and yields "Go to course".
      if (hasId && target?.contentType == "video") {
        return "Watch video"
      }
      if (hasId && target?.contentType == "pdf") {
        return "Open PDF"
      }
      if (hasId && target?.contentType == "document") {
        return "Open document"
      }
      // Fallback for content with no id or an unrecognised contentType.
      return if (!target?.courseId.isNullOrBlank()) "Go to course" else null
    }
    else -> return null
  }
}

@Composable
public fun NotificationDetailSheet(
    state: ReelState,
    onAction: () -> Unit,
    onDismiss: () -> Unit
): Unit {
  // Skipping the partially expanded state makes the sheet open straight to full height.
  val sheetState: SheetState =
      rememberModalBottomSheetState(skipPartiallyExpanded = true)
  val target: NotificationTarget? = state.data?.target
  val actionLabel: String? = getActionLabel(target)
  // The type "course_unavailable" matches no branch in getActionLabel, so it yields no action
  // button and only the notice further down.
  val isUnavailable: Boolean = target?.type == "course_unavailable"
  // Either a non-blank title or a non-blank message counts as text. This decides between the text
  // block and the spinner, and between the loading button and the action button.
  val hasText: Boolean = state.title.isNullOrBlank().not() ||
      state.message.isNullOrBlank().not()
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    sheetState = sheetState,
    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
    containerColor = MaterialTheme.colorScheme.surface,
    tonalElevation = 2.dp
  ) {
    Column(
      modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
      // A blank URL is treated like a missing one, so no empty image frame is drawn.
      val imageUrl: String? = state.imageUrl?.takeIf { it.isNotBlank() }
      if (imageUrl != null) {
        // The frame is fixed at 16:9 and the image uses Fit scaling, so images of other ratios
        // leave surfaceContainerHigh bands visible.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f /
            9f).clip(RoundedCornerShape(14.dp)).background(MaterialTheme
            .colorScheme.surfaceContainerHigh)) {
          ImageView(
            url = imageUrl,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
          )
        }
      }
      if (hasText) {
        Row(verticalAlignment = Alignment.Top) {
          Box(modifier = Modifier.size(44.dp).clip(CircleShape)
              .background(MaterialTheme.colorScheme.primary),
              contentAlignment = Alignment.Center) {
            Icon(
              imageVector = Icons.Rounded.Notifications,
              contentDescription = null,
              modifier = Modifier.size(22.dp),
              tint = MaterialTheme.colorScheme.onPrimary
            )
          }
          Spacer(Modifier.width(14.dp))
          // The title row is drawn even when only the message is present, with orEmpty giving an
          // empty title. The weight lets long titles wrap beside the 44dp icon.
          AppText(text = state.title.orEmpty(), modifier =
              Modifier.weight(1f).padding(top = 2.dp), style =
              MaterialTheme.typography.titleMedium.copy(color =
              MaterialTheme.colorScheme.onSurface, fontSize = 18.sp,
              fontWeight = FontWeight.ExtraBold))
        }
        AppText(text = state.message.orEmpty(), style =
            MaterialTheme.typography.bodyMedium.copy(color =
            MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp,
            lineHeight = 22.sp))
        val time: String = formatNotificationTime(state.time)
        // The time line is shown only when the formatter returns a non-empty string.
        if (time.length > 0) {
          AppText(text = time, style = MaterialTheme.typography.labelSmall
              .copy(color =
              MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
              fontSize = 12.sp, fontWeight = FontWeight.SemiBold))
        }
      } else if (state.loading) {
        // The spinner appears only when there is no text yet and loading is set. With neither,
        // this slot stays empty.
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
            contentAlignment = Alignment.Center) {
          LoadingIndicator()
        }
      }
      // Copied into a local so the null check smart-casts; a property read from another class
      // cannot be smart-cast.
      val footer: String? = state.footer
      if (footer != null) {
        AppText(
          text = footer,
          style = MaterialTheme.typography.bodySmall.copy(color =
              MaterialTheme.colorScheme.error)
        )
      }
      if (isUnavailable) {
        AppText(
          text = "This content isn't available any more.",
          style = MaterialTheme.typography.bodySmall.copy(color =
              MaterialTheme.colorScheme.error)
        )
      }
      // With loading and text both present, a disabled loading button replaces the action. With
      // loading but no text, the spinner is the cue, and a label still shows its button; for
      // example, a course target with an id gives a spinner plus "Go to course".
      if (state.loading && hasText) {
        AppButton(text = "", onClick = {}, enabled = false, loading = true)
      } else if (actionLabel != null) {
        AppButton(text = actionLabel, onClick = onAction)
      }
      // Uses the same onDismiss as swipe or outside-tap dismissal, so the caller handles both
      // closes in one place.
      OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
        Icon(
          imageVector = Icons.Default.Close,
          contentDescription = "Close",
          tint = MaterialTheme.colorScheme.primary
        )
      }
    }
  }
}
