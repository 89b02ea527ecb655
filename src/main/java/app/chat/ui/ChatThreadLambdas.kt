/*
 * Supplies fixed composable content for the slots of a chat thread screen. This includes text
 * labels, icons, loading spinners and an animated typing indicator. The receiver type of each
 * public lambda decides which slots it fits: RowScope for button content, LazyItemScope for lazy
 * list items, AnimatedVisibilityScope with a String? state for the subtitle, and no receiver for
 * plain icon and text slots. The typing indicator runs as a lazy list item that wraps
 * TypingBubble. TypingBubble then derives the motion of all three of its dots from a single
 * looping phase value.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.alpha
import kotlin.math.PI
import kotlin.math.sin
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Slot lambdas used by the chat thread screen (titles, icons, button labels,
 * list items, ...).
 *
 * Each `val` below is created once when the object is initialized, so every use
 * shares the same lambda instance.
 *
 * Each slot's body is a private `*Content(...)` function, and the public
 * slot-scope-typed `val *Lambda` wraps it in a one-line lambda.
 */
internal object ChatThreadLambdas {

    /**
     * A null state emits nothing, so the subtitle slot stays empty. Only a string exactly equal to
     * the typing literal is drawn in the primary color. Any other text, including a near match
     * written with three separate periods, uses onSurfaceVariant.
     */
    @Composable
    private fun subtitleContent(state: String?) {
        if (state != null) {
            Text(
                state,
                style = MaterialTheme.typography.bodySmall,
                color = if (state == "typing\u2026") MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    /**
     * The body ignores the receiver. The receiver only lets this lambda fit content slots that
     * supply an AnimatedVisibilityScope along with the current nullable state.
     */
    val subtitleLambda: @Composable AnimatedVisibilityScope.(String?) -> Unit =
        { state -> subtitleContent(state) }

    @Composable
    private fun backIconContent() {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
    val backIconLambda: @Composable () -> Unit =
        { backIconContent() }

    @Composable
    private fun searchIconContent() {
        Icon(Icons.Default.Search, contentDescription = "Search in this chat")
    }
    val searchIconLambda: @Composable () -> Unit =
        { searchIconContent() }

    @Composable
    private fun chatOptionsIconContent() {
        Icon(Icons.Default.MoreVert, contentDescription = "Chat options")
    }
    val chatOptionsIconLambda: @Composable () -> Unit =
        { chatOptionsIconContent() }

    @Composable
    private fun unblockButtonContent() {
        Text("Unblock")
    }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons. So this label can be
     * passed straight to a button, but not to a plain no-receiver slot.
     */
    val unblockButtonLambda: @Composable RowScope.() -> Unit =
        { unblockButtonContent() }

    @Composable
    private fun unpinContent() {
        // At 18.dp this icon draws smaller than the default Material icon size of 24.dp.
        Icon(
            Icons.Default.Close,
            contentDescription = "Unpin",
            modifier = Modifier.size(18.dp),
        )
    }
    val unpinLambda: @Composable () -> Unit =
        { unpinContent() }

    @Composable
    private fun tryAgainButtonContent() {
        Text("Try again")
    }
    val tryAgainButtonLambda: @Composable RowScope.() -> Unit =
        { tryAgainButtonContent() }

    /**
     * This is an extension on LazyItemScope because animateItem is only available inside that
     * scope. The lambda must therefore be used as the content of a lazy list item.
     */
    @Composable
    private fun LazyItemScope.animatedBoxContent() {
        // The fade-in uses a stiffness of 400f and the fade-out 1500f, so the bubble fades out
        // faster than it fades in. The placement animation keeps its default.
        Box(
            modifier = Modifier.animateItem(
                fadeInSpec = spring(stiffness = 400f),
                fadeOutSpec = spring(stiffness = 1500f),
            ),
        ) {
            TypingBubble()
        }
    }
    val animatedBoxLambda: @Composable LazyItemScope.() -> Unit =
        { animatedBoxContent() }

    /**
     * The spinner is centred in a full-width box with 12.dp padding on every side. The item is
     * therefore about 22 + 2 × 12 = 46.dp tall.
     */
    @Composable
    private fun LazyItemScope.dividerBoxContent() {
        Box(modifier = Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        }
    }
    val dividerBoxLambda: @Composable LazyItemScope.() -> Unit =
        { dividerBoxContent() }

    @Composable
    private fun newestMessagesContent() {
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Newest messages")
    }
    val newestMessagesLambda: @Composable () -> Unit =
        { newestMessagesContent() }

    @Composable
    private fun cancelEventButtonContent() {
        Text("Cancel event", color = MaterialTheme.colorScheme.error)
    }
    val cancelEventButtonLambda: @Composable RowScope.() -> Unit =
        { cancelEventButtonContent() }

    @Composable
    private fun keepItButtonContent() {
        Text("Keep it")
    }
    val keepItButtonLambda: @Composable RowScope.() -> Unit =
        { keepItButtonContent() }

    @Composable
    private fun cancelEventTextContent() {
        Text("Cancel this event?")
    }
    val cancelEventTextLambda: @Composable () -> Unit =
        { cancelEventTextContent() }

    @Composable
    private fun deleteForEveryoneContent() {
        Text("Delete for everyone", color = MaterialTheme.colorScheme.error)
    }
    val deleteForEveryoneLambda: @Composable RowScope.() -> Unit =
        { deleteForEveryoneContent() }

    @Composable
    private fun deleteForMeContent() {
        Text("Delete for me", color = MaterialTheme.colorScheme.error)
    }
    val deleteForMeLambda: @Composable RowScope.() -> Unit =
        { deleteForMeContent() }

    @Composable
    private fun cancelButtonContent() {
        Text("Cancel")
    }
    val cancelButtonLambda: @Composable RowScope.() -> Unit =
        { cancelButtonContent() }

    @Composable
    private fun deleteMessageTitleContent() {
        Text("Delete message?")
    }
    val deleteMessageTitleLambda: @Composable () -> Unit =
        { deleteMessageTitleContent() }

    @Composable
    private fun cancelIconContent() {
        Icon(Icons.Default.Close, contentDescription = "Cancel")
    }
    val cancelIconLambda: @Composable () -> Unit =
        { cancelIconContent() }

    @Composable
    private fun sendMediaHintContent() {
        Icon(
            Icons.Default.AttachFile,
            contentDescription = "Send a photo, video, document or audio",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    val sendMediaHintLambda: @Composable () -> Unit =
        { sendMediaHintContent() }

    @Composable
    private fun messageLabelContent() {
        Text("Message")
    }
    val messageLabelLambda: @Composable () -> Unit =
        { messageLabelContent() }

    @Composable
    private fun deleteRecordingContent() {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete the recording",
            tint = MaterialTheme.colorScheme.error,
        )
    }
    val deleteRecordingLambda: @Composable () -> Unit =
        { deleteRecordingContent() }

    @Composable
    private fun changePictureContent() {
        Text("Change picture")
    }
    val changePictureLambda: @Composable RowScope.() -> Unit =
        { changePictureContent() }

    @Composable
    private fun removePictureContent() {
        Text("Remove picture")
    }
    val removePictureLambda: @Composable RowScope.() -> Unit =
        { removePictureContent() }

    @Composable
    private fun disappearingMessagesContent() {
        Text("Disappearing messages")
    }
    val disappearingMessagesLambda: @Composable () -> Unit =
        { disappearingMessagesContent() }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     * The nearby text is expected to carry the meaning.
     */
    @Composable
    private fun disappearingIconContent() {
        Icon(Icons.Default.Timer, contentDescription = null)
    }
    val disappearingIconLambda: @Composable () -> Unit =
        { disappearingIconContent() }

    @Composable
    private fun muteNotificationsContent() {
        Text("Mute notifications")
    }
    val muteNotificationsLambda: @Composable () -> Unit =
        { muteNotificationsContent() }

    /**
     * This matches dividerBoxContent except for the 14.dp padding, which gives an item about 22 +
     * 2 × 14 = 50.dp tall.
     */
    @Composable
    private fun LazyItemScope.muteDividerBoxContent() {
        Box(Modifier.fillMaxWidth().padding(14.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        }
    }
    val muteDividerBoxLambda: @Composable LazyItemScope.() -> Unit =
        { muteDividerBoxContent() }

    @Composable
    private fun leaveGroupButtonContent() {
        Text("Leave group", color = MaterialTheme.colorScheme.error)
    }
    /**
     * Unlike the other button labels, this lambda has no RowScope receiver. It fits no-receiver
     * slots, not button content slots.
     */
    val leaveGroupButtonLambda: @Composable () -> Unit =
        { leaveGroupButtonContent() }

    @Composable
    private fun leaveGroupIconContent() {
        // The error tint matches the error-colored leave labels, and the null description marks
        // the icon as decorative.
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null, tint = MaterialTheme.colorScheme.error)
    }
    val leaveGroupIconLambda: @Composable () -> Unit =
        { leaveGroupIconContent() }

    @Composable
    private fun leaveButtonContent() {
        Text("Leave", color = MaterialTheme.colorScheme.error)
    }
    val leaveButtonLambda: @Composable RowScope.() -> Unit =
        { leaveButtonContent() }

    /**
     * The content is the same as cancelButtonContent, but this is a separate lambda instance.
     */
    @Composable
    private fun cancelLeaveButtonContent() {
        Text("Cancel")
    }
    val cancelLeaveButtonLambda: @Composable RowScope.() -> Unit =
        { cancelLeaveButtonContent() }

    @Composable
    private fun leaveGroupInfoContent() {
        Text("You will stop getting its messages. An admin can add you again.")
    }
    val leaveGroupInfoLambda: @Composable () -> Unit =
        { leaveGroupInfoContent() }
}

/** Animated typing dots. */
@Composable
fun TypingBubble() {
    // The transition is remembered at this call site. It keeps running for as long as the bubble
    // stays in composition.
    val transition = rememberInfiniteTransition(label = "typing")
    // The phase rises linearly from 0 to 3 over 1100 ms and then jumps back to 0. The jump is
    // invisible because every dot's position is periodic in 3. At phase 3, dot 0 gets t = (3 + 3)
    // % 3 = 0, the same as at phase 0.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
        label = "phase",
    )
    // The outer padding acts as a margin around the bubble, and the inner padding insets the dots
    // within it. The arguments of RoundedCornerShape run topStart, topEnd, bottomEnd, bottomStart,
    // so only the bottom-start corner is tight at 5.dp.
    Row(
        modifier = Modifier
            .padding(start = 10.dp, top = 6.dp, bottom = 4.dp)
            .background(
                MaterialTheme.colorScheme.surfaceContainerHighest,
                RoundedCornerShape(18.dp, 18.dp, 18.dp, 5.dp),
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // All three dots read the same phase. The index i shifts each dot's window by one unit of
        // phase.
        for (i in 0 until 3) {
            // Each dot rises during its own third of the cycle.
            val t = (phase - i + 3f) % 3f
            // Kotlin's % keeps the sign of the dividend, so the +3f keeps t in [0, 3): the lowest
            // value is phase − i + 3 = 0 − 2 + 3 = 1. A dot lifts only while t is below 1. Example
            // at phase 1.5: dot 0 gets t = 1.5, so no lift; dot 1 gets t = 0.5, so sin(π/2) = 1, a
            // full lift; dot 2 gets t = 2.5, so no lift.
            val lift = if (t < 1f) sin(t * PI).toFloat() else 0f
            // As lift goes from 0 to 1, the dot moves up by as much as 4.dp and its alpha rises
            // from 0.45 to 1.0. The offset and alpha come before the background in the chain, so
            // the whole circle moves and fades together.
            Box(
                modifier = Modifier
                    .offset(y = (-4 * lift).dp)
                    .size(7.dp)
                    .alpha(0.45f + 0.55f * lift)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant, CircleShape),
            )
        }
    }
}
