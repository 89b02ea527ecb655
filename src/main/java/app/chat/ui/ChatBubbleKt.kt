/*
 * Renders one chat message as a swipeable bubble in a Compose chat list, plus helpers for day
 * separators, unread dividers and deciding whether a file should be shown as an image. ChatBubble
 * reads the message from a ChatEntry and picks colors and corner shape from whether the message is
 * the user's own and where it sits in its run. It sends each message type to its content
 * composable, then adds the quote, labels, a meta row with time and SendTick, a link preview, a
 * failure hint and reaction chips. A horizontal drag moves a shared Animatable that both slides
 * the bubble and reveals a reply icon, and releasing past a threshold calls onReply. TextWithMeta
 * is a custom Layout that puts the meta block on the text's last line when there is room.
 */
package app.chat.ui

import androidx.compose.animation.Animatable
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatReaction
import com.selvario.chat.ChatStatus
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.material.icons.automirrored.filled.Forward
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timer
import com.selvario.chat.ChatCardItem
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/** The tick after a sent message, animated when the state changes. */
@Composable
private fun SendTick(state: ChatStatus, read: Boolean, delivered: Boolean, tint: Color) {
    // 0 sending, 1 sent, 2 read, 3 failed, 4 delivered
    val index = when {
        // The order sets precedence: a failed or sending status wins over the read and delivered
        // flags, and read wins over delivered. For example, status SENT with read and delivered
        // both true gives 2, the read tick.
        state == ChatStatus.FAILED -> 3
        state == ChatStatus.SENDING -> 0
        read -> 2
        delivered -> 4
        else -> 1
    }
    // The transition is keyed on the index, so only a change of index replays it. The new tick
    // scales up from 0.6 on a bouncy spring while fading in, and the old one fades out over 90 ms.
    AnimatedContent(
        targetState = index,
        transitionSpec = {
            (scaleIn(spring(dampingRatio = 0.5f), initialScale = 0.6f) + fadeIn()) togetherWith fadeOut(tween(90))
        },
        label = "tick",
    ) { k ->
        when (k) {
            // Sending uses a smaller 14 dp clock at a lower alpha than the 16 dp check marks.
            0 -> Icon(
                Icons.Filled.Schedule, contentDescription = "Sending",
                modifier = Modifier.size(14.dp),
                tint = tint.copy(alpha = 0.55f),
            )
            1 -> Icon(
                Icons.Filled.Done, contentDescription = "Sent",
                modifier = Modifier.size(16.dp),
                tint = tint.copy(alpha = 0.6f),
            )
            // Only the read state takes its tint from readTickColor. Sent and delivered use the
            // passed tint at 0.6 alpha, so delivered and read share the same icon and differ by
            // color alone.
            2 -> Icon(
                Icons.Filled.DoneAll, contentDescription = "Read",
                modifier = Modifier.size(16.dp),
                tint = readTickColor(),
            )
            4 -> Icon(
                Icons.Filled.DoneAll, contentDescription = "Delivered",
                modifier = Modifier.size(16.dp),
                tint = tint.copy(alpha = 0.6f),
            )
            else -> Icon(
                Icons.Filled.Error, contentDescription = "Not sent",
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * When the chat theme sets an accent color the read tick is white. Otherwise one of two fixed
 * colors is chosen by whether the surface color's luminance is below 0.5, that is, by a dark or
 * light surface.
 */
@Composable
fun readTickColor(): Color {
    val theme = LocalChatTheme.current
    return if (theme?.accentColor != null) Color.White
    else if (MaterialTheme.colorScheme.surface.luminance() < 0.5f)
        Color(0xFF53BDEB) else Color(0xFF1D9BF0)
}

/**
 * Draws one message row: a full-width Box that carries the highlight flash and the reply swipe, a
 * reply icon at its start, and the bubble column offset by the drag. mine flips alignment, colors,
 * corner shape and the send tick, and run.first adds top spacing and widens one corner. read and
 * delivered only feed the tick, and files bundles the state and actions passed to the per-type
 * content composables.
 */
@Composable
fun ChatBubble(
    item: ChatEntry,
    mine: Boolean,
    run: BubbleRun,
    read: Boolean,
    senderName: (String) -> String,
    highlight: Boolean,
    onReply: () -> Unit,
    onLongPress: () -> Unit,
    onTapFailed: () -> Unit,
    onQuoteClick: (Long) -> Unit,
    onReactionClick: (String) -> Unit,
    me: String?,
    showSender: Boolean = false,
    voice: VoiceUi? = null,
    onPlayVoice: () -> Unit = {},
    onVoiceSpeed: () -> Unit = {},
    onOpenPhoto: (String) -> Unit = {},
    files: ChatBubbleCallbacks = ChatBubbleCallbacks(),
    delivered: Boolean = false,
) {
    val message = item.message
    // Visual types are image, video and card, and only when the message is neither deleted nor
    // view-once. The flag trims the bubble padding to 4 dp and indents labels and text by 7 dp, so
    // media can reach near the bubble edge.
    val hasVisual = (message.type == "image" || message.type == "video" || message.type == "card") &&
        !message.deleted && !message.viewOnce
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    // The thresholds are kept in pixels so they compare directly with drag deltas. At a density of
    // 2 the reply triggers at 128 px and the bubble can move at most 192 px.
    val triggerPx = with(density) { 64.dp.toPx() }
    val swipeMaxPx = with(density) { 96.dp.toPx() }
    // dragX is the single drag state. It drives both the reply-icon reveal and the bubble offset,
    // and it survives recomposition of the same row.
    val dragX = remember { Animatable(0f) }
    // hadHaptic makes the vibration fire once per crossing of the trigger point rather than on
    // every drag event past it.
    var hadHaptic by remember { mutableStateOf(false) }
    val bubbleColor = if (mine) MaterialTheme.colorScheme.primaryContainer
    else MaterialTheme.colorScheme.surfaceContainerHighest
    val contentColor = if (mine) MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurface
    val theme = LocalChatTheme.current
    // The theme accent applies only to own bubbles; quotes and mentions in others' bubbles fall
    // back to the scheme primary.
    val accent = (if (mine) theme?.accentColor else null) ?: MaterialTheme.colorScheme.primary
    val big = 18.dp
    val small = 5.dp
    // The corner next to the previous bubble of a run stays tight.
    val shape = if (mine) RoundedCornerShape(big, if (run.first) big else small, small, big)
    else RoundedCornerShape(if (run.first) big else small, big, big, small)
    // flash is painted behind the whole row. It rests transparent and only becomes visible while
    // the highlight effect runs.
    val flash = remember { Animatable(Color.Transparent) }
    val flashColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
    // The effect restarts whenever highlight changes. On true it fades to the 18% primary tint in
    // 150 ms and back to transparent over 900 ms, giving one pulse per switch to true; a switch to
    // false starts an effect that does nothing.
    LaunchedEffect(highlight) {
        if (highlight) {
            flash.animateTo(flashColor, tween(150))
            flash.animateTo(Color.Transparent, tween(900))
        }
    }
    // Voice messages and messages carrying a poll, event or quiz are excluded even when their body
    // is set. When hasText is false, the meta block is placed on its own below the content instead
    // of beside the text.
    val hasText = !message.deleted && message.body.isNotBlank() && message.type != "voice" &&
        message.poll == null && message.event == null && message.quiz == null

    // meta is a lambda so it can be emitted in one of two places: inside TextWithMeta beside the
    // text, or alone at the end of the bubble. The timer, star and edited indicators are all
    // suppressed on deleted messages.
    val meta: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (message.expiresAt != null && !message.deleted) {
                Icon(
                    Icons.Filled.Timer, contentDescription = "Disappears",
                    modifier = Modifier.padding(end = 3.dp).size(12.dp),
                    tint = contentColor.copy(alpha = 0.5f),
                )
            }
            if (message.starred && !message.deleted) {
                Icon(
                    Icons.Filled.Star, contentDescription = "Starred",
                    modifier = Modifier.padding(end = 3.dp).size(12.dp),
                    tint = Color(0xFFF5A623),
                )
            }
            if (message.edited != null && !message.deleted) {
                Text("edited ", color = contentColor.copy(alpha = 0.55f), style = MaterialTheme.typography.labelSmall)
            }
            // sentAt is epoch milliseconds. It is turned into an ISO-8601 instant string, which is
            // what DateFormatter.formatTime receives.
            Text(
                DateFormatter.formatTime(Instant.fromEpochMilliseconds(message.sentAt).toString()),
                color = contentColor.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall,
            )
            // Only own messages show the send tick, with contentColor as its base tint.
            if (mine) {
                Spacer(Modifier.width(3.dp))
                SendTick(item.status, read, delivered, contentColor)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(flash.value)
            .padding(top = if (run.first) 6.dp else 1.5.dp, bottom = 1.5.dp)
            // Swipe right to reply; past the trigger point the drag meets resistance.
            .pointerInput(item.key, message.deleted, message.id) {
                // The reply swipe is installed only for messages that are not deleted and have a
                // non-zero id; other bubbles ignore horizontal drags. The handler restarts when
                // item.key, the deleted flag or the id changes.
                if (!message.deleted && message.id != 0L) {
                    // The reply fires only if the bubble is at or past the trigger at the moment
                    // of release, so dragging back below it before lifting cancels the reply. Both
                    // end and cancel clear the haptic flag and spring the bubble back to 0.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (dragX.value >= triggerPx) onReply()
                            hadHaptic = false
                            scope.launch { dragX.animateTo(0f) }
                        },
                        onDragCancel = {
                            hadHaptic = false
                            scope.launch { dragX.animateTo(0f) }
                        },
                    ) { change, delta ->
                        val next = (dragX.value + delta * (if (dragX.value > triggerPx) 0.35f else 1f))
                            .coerceIn(0f, swipeMaxPx)
                        // next applies the resistance. The 0.35 factor is chosen by the current
                        // position, not by next, so a step that crosses the trigger is applied in
                        // full. The result is clamped to 0..swipeMaxPx, so the bubble never moves
                        // left of rest. At density 2: dragX 140 px with delta 20 gives 140 + 7 =
                        // 147, while dragX 100 with delta 20 gives 120. The haptic fires when next
                        // first reaches 128.
                        if (next >= triggerPx && !hadHaptic) {
                            hadHaptic = true
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        // Falling back below the trigger re-arms the haptic, so crossing it again
                        // vibrates again.
                        if (next < triggerPx) hadHaptic = false
                        // The event is consumed for rightward movement or while the bubble is
                        // already displaced. A leftward drag from rest is left unconsumed.
                        if (delta > 0f || dragX.value > 0f) change.consume()
                        // snapTo runs in a coroutine from the remembered scope, so the position
                        // follows the finger without animation.
                        scope.launch { dragX.snapTo(next) }
                    }
                }
            },
    ) {
        // progress maps drag distance to 0..1 against the trigger. At half the trigger the icon is
        // at scale 0.75 and alpha 0.5. At or past the trigger it is fully shown, which is also the
        // point where releasing replies.
        val progress = (dragX.value / triggerPx).coerceIn(0f, 1f)
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 14.dp)
                .size(32.dp)
                .scale(0.5f + 0.5f * progress)
                .alpha(progress)
                .background(MaterialTheme.colorScheme.surfaceContainerLow, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.Reply, contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Only this box is offset by dragX. The reply icon is a sibling drawn before it at the row
        // start, so the sliding bubble uncovers it.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(dragX.value.roundToInt(), 0) },
        ) {
            // maxBubble is 80% of the row width and also the base for media widths. Those subtract
            // 8 dp for the 4 dp visual padding on each side.
            val maxBubble = maxWidth * 0.8f
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
                horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
            ) {
                // For own messages a theme gradient replaces the solid bubble color, drawn in the
                // same shape. The clickable comes before the inner padding, so the touch area
                // covers the whole bubble. Long press always vibrates and calls onLongPress; a
                // plain tap acts only on failed messages, where it calls onTapFailed.
                Column(
                    modifier = Modifier
                        .widthIn(max = maxBubble)
                        .then(
                            if (mine && theme?.gradient != null) Modifier.background(theme.gradient, shape)
                            else Modifier.background(bubbleColor, shape)
                        )
                        .combinedClickable(
                            onLongClick = {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                onLongPress()
                            },
                            onClick = { if (item.status == ChatStatus.FAILED) onTapFailed() },
                        )
                        .padding(
                            start = if (hasVisual) 4.dp else 11.dp,
                            top = if (hasVisual) 4.dp else 7.dp,
                            end = if (hasVisual) 4.dp else 9.dp,
                            bottom = 5.dp,
                        ),
                ) {
                    // The sender line appears only when the caller asks for it, the message is
                    // someone else's, and the name is not blank. Its color comes from colorForName
                    // applied to senderId rather than to the displayed name.
                    if (showSender && !mine && message.senderName.isNotBlank()) {
                        Text(
                            message.senderName,
                            modifier = Modifier.padding(start = if (hasVisual) 7.dp else 0.dp, bottom = 2.dp),
                            color = colorForName(message.senderId),
                            fontWeight = FontWeight.W800,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    // The auto-reply and forwarded labels share the 7 dp start indent on visual
                    // messages. This matches the text inset applied in the TextWithMeta modifier
                    // below.
                    if (message.autoReply && !message.deleted) {
                        Row(
                            modifier = Modifier.padding(start = if (hasVisual) 7.dp else 0.dp, bottom = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Filled.Bolt, contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = contentColor.copy(alpha = 0.55f),
                            )
                            Spacer(Modifier.width(3.dp))
                            Text(
                                "Automatic reply",
                                color = contentColor.copy(alpha = 0.6f),
                                fontStyle = FontStyle.Italic,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    // forwardedMany only changes the wording, and it is read only when forwarded
                    // is true.
                    if (message.forwarded && !message.deleted) {
                        Row(
                            modifier = Modifier.padding(start = if (hasVisual) 7.dp else 0.dp, bottom = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.Forward, contentDescription = null,
                                modifier = Modifier.size(13.dp),
                                tint = contentColor.copy(alpha = 0.55f),
                            )
                            Spacer(Modifier.width(3.dp))
                            Text(
                                if (message.forwardedMany) "Forwarded many times" else "Forwarded",
                                color = contentColor.copy(alpha = 0.6f),
                                fontStyle = FontStyle.Italic,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    // The quote block is hidden on deleted messages, and tapping it passes the
                    // quoted message id to onQuoteClick. IntrinsicSize.Min gives the row a
                    // definite height, so the 3 dp accent bar can fill it to the text column's
                    // height.
                    message.replyTo?.takeIf { !message.deleted }?.let { replyTo ->
                        Row(
                            modifier = Modifier
                                .padding(bottom = 4.dp)
                                .background(contentColor.copy(alpha = 0.07f), RoundedCornerShape(8.dp))
                                .combinedClickable { onQuoteClick(replyTo.id) }
                                .height(IntrinsicSize.Min),
                        ) {
                            Box(
                                Modifier
                                    .width(3.dp)
                                    .fillMaxHeight()
                                    .background(accent, RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)),
                            )
                            Column(Modifier.padding(horizontal = 8.dp, vertical = 5.dp)) {
                                // Quotes of the current user read "You"; other senders go through
                                // the senderName callback. A present label is appended after a
                                // middle dot, so label "Photo" gives "You · Photo", and a null
                                // label adds nothing.
                                val who = if (replyTo.sender == me) "You" else senderName(replyTo.sender)
                                val kind = replyTo.label?.let { " \u00b7 $it" } ?: ""
                                Text(
                                    who + kind,
                                    color = accent,
                                    fontWeight = FontWeight.W800,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                PreviewLine(
                                    replyTo.text,
                                    MaterialTheme.typography.bodySmall,
                                    contentColor.copy(alpha = 0.75f),
                                    2,
                                )
                            }
                        }
                    }
                    // A deleted message replaces all content, the upload bar and the text with a
                    // placeholder. The meta row still follows because hasText is false, while
                    // reactions are hidden further down.
                    if (message.deleted) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Filled.Block, contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = contentColor.copy(alpha = 0.55f),
                            )
                            Spacer(Modifier.width(5.dp))
                            Text(
                                "This message was deleted",
                                color = contentColor.copy(alpha = 0.6f),
                                fontStyle = FontStyle.Italic,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        // View-once takes precedence over the message type, so the per-type
                        // renderers are never reached for such messages here.
                        if (message.viewOnce) {
                            ViewOnceContent(item, mine, files.viewOnceState, contentColor, files.viewOnceAction)
                        } else {
                            // Image and video receive maxBubble minus 8 dp, plus an in-progress
                            // flag that is true for any status other than SENT.
                            when (message.type) {
                                "image" -> PhotoContent(
                                    item, maxBubble - 8.dp, item.status != ChatStatus.SENT, onOpenPhoto,
                                )
                                "voice" -> VoiceContent(item, voice, contentColor, onPlayVoice, onVoiceSpeed)
                                "video" -> VideoContent(
                                    item, maxBubble - 8.dp, item.status != ChatStatus.SENT, files.videoAction,
                                )
                                "audio" -> AudioFileContent(item, voice, contentColor, onPlayVoice, onVoiceSpeed)
                                "file" -> if (isImageFile(message.media?.mime, message.media?.name)) {
                                    // Files whose mime type or name look like images get both a
                                    // photo preview and the file row, stacked 4 dp apart. Other
                                    // files get only the row.
                                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                        PhotoContent(
                                            item, maxBubble - 8.dp, item.status != ChatStatus.SENT, onOpenPhoto,
                                        )
                                        FileContent(item, contentColor, files.fileState, files.fileAction)
                                    }
                                } else {
                                    FileContent(item, contentColor, files.fileState, files.fileAction)
                                }
                                "poll" -> PollContent(item, contentColor, files.pollAction, files.pollContext)
                                "event" -> EventContent(item, contentColor, files.eventAction, files.pollContext)
                                "card" -> message.card?.let { card ->
                                    CardsContent(card, maxBubble, contentColor, files.cardAction)
                                }
                                "quiz" -> QuizContent(item, contentColor, files.quizAction, files.quizState)
                                else -> if (message.type !in MEDIA_TYPES) {
                                    // A type matched by no branch above shows the unsupported
                                    // notice unless it is listed in MEDIA_TYPES; in that case
                                    // nothing is drawn in this slot. A card message with a null
                                    // card also draws nothing here.
                                    UnsupportedContent(contentColor)
                                }
                            }
                        }
                        // The upload bar is drawn whenever files.uploadProgress is non-null,
                        // regardless of type. It sits below the content and above the text.
                        files.uploadProgress?.let { progressValue ->
                            UploadBar(progressValue, contentColor)
                        }
                        if (hasText) {
                            val textAccent = accent
                            val softBackground = contentColor.copy(alpha = 0.08f)
                            val mentionBackground = accent.copy(alpha = 0.18f)
                            // Markdown formatting runs first, and mentions are applied over its
                            // styled result. The result is cached until the body, accent, soft
                            // background or mention list changes.
                            val body = remember(message.body, textAccent, softBackground, message.mentions) {
                                applyMentions(
                                    formatMarkdown(message.body, textAccent, softBackground),
                                    message.mentions, me, textAccent, mentionBackground,
                                )
                            }
                            // Under media the text gets a fixed width so long lines wrap inside
                            // the media width. For maxBubble 300 dp this is min(292, 260) − 12 =
                            // 248 dp, where 12 dp is the 7 + 5 dp horizontal padding applied with
                            // it. Without media no width is set and TextWithMeta sizes itself to
                            // its text.
                            val textWidth = min(maxBubble - 8.dp, 260.dp) - 12.dp
                            TextWithMeta(
                                body,
                                contentColor,
                                meta,
                                if (hasVisual) Modifier.padding(start = 7.dp, top = 4.dp, end = 5.dp).width(textWidth)
                                else Modifier,
                            )
                        }
                    }
                    // Without text, the meta sits alone at the bubble's end. On visual messages it
                    // is inset 5 dp to stay inside the media margin.
                    if (!hasText) {
                        Box(
                            Modifier
                                .align(Alignment.End)
                                .padding(top = 1.dp, end = if (hasVisual) 5.dp else 0.dp),
                        ) {
                            meta()
                        }
                    }
                    // The link preview comes after the text and meta and is handed the whole
                    // message and the mine flag.
                    LinkPreview(message, mine, contentColor, files.linkAction)
                }
                // The failure hint sits outside the bubble, under it, and aligns with the bubble's
                // side through the outer column.
                if (item.status == ChatStatus.FAILED) {
                    Text(
                        "Not sent. Tap to try again",
                        modifier = Modifier.padding(top = 2.dp, end = 4.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                if (message.reactions.isNotEmpty() && !message.deleted) {
                    // groupBy keeps the order in which each emoji first appears, so the chips
                    // follow reaction order. Reactions are hidden on deleted messages.
                    Reactions(message.reactions.groupBy { it.emoji }, me, onReactionClick)
                }
            }
        }
    }
}

/**
 * A body text with a trailing meta block (time / ticks). The meta sits on the
 * text's last line when it fits there or within the max width; otherwise it
 * goes below the text.
 */
@Composable
private fun TextWithMeta(
    text: AnnotatedString,
    color: Color,
    meta: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A one-slot array holds the text's layout result so the measure block can read line metrics.
    // It is written from onTextLayout and not read during composition, so updating it triggers no
    // recomposition.
    val textResult = remember { arrayOfNulls<TextLayoutResult>(1) }
    Layout(
        content = {
            Text(
                text,
                color = color,
                onTextLayout = { textResult[0] = it },
                style = MaterialTheme.typography.bodyLarge,
            )
            meta()
        },
        modifier = modifier,
    ) { measurables, constraints ->
        val textPlaceable = measurables[0].measure(constraints.copy(minWidth = 0))
        // The meta is measured with unbounded constraints so it keeps its natural size. The text,
        // measured just above, has minWidth dropped so a short text can be narrower than the
        // incoming minimum.
        val metaPlaceable = measurables[1].measure(Constraints())
        val gap = 8.dp.roundToPx()
        val metaGap = 4.dp.roundToPx()
        // The read follows the text measurement. With no layout or zero lines, the full text width
        // replaces the last line's width, so the first case below can never hold.
        val lastLayout = textResult[0]
        // inlineWidth is the width needed with the meta on the last line. It is that line's extent
        // from left to right, rounded up, plus an 8 dp gap and the meta width.
        val inlineWidth = (
            if (lastLayout != null && lastLayout.lineCount > 0) {
                val lastLine = lastLayout.lineCount - 1
                ceil(lastLayout.getLineRight(lastLine) - lastLayout.getLineLeft(lastLine)).toInt()
            } else {
                textPlaceable.width
            }
            ) + gap + metaPlaceable.width
        // At density 2 the gap is 16 px. Take a 200 px text, 60 px meta and 240 px max width: a
        // 120 px last line gives 196 ≤ 200, so the meta goes inline at width 200. A 150 px last
        // line gives 226, which widens the block to 226. A 190 px last line gives 266 > 240, so
        // the meta is stacked below at width 200 and height text plus meta.
        val (width, height, inline) = when {
            inlineWidth <= textPlaceable.width ->
                Triple(textPlaceable.width, textPlaceable.height + metaGap, true)
            inlineWidth <= constraints.maxWidth ->
                Triple(inlineWidth, textPlaceable.height + metaGap, true)
            else -> Triple(
                max(textPlaceable.width, metaPlaceable.width),
                textPlaceable.height + metaPlaceable.height,
                false,
            )
        }
        // The width is raised to the incoming minimum, and the meta is placed against that final
        // right edge. Inline, the meta's bottom lands 4 dp below the text, overlapping the last
        // line's band; stacked, it starts right under the text. placeRelative mirrors positions in
        // right-to-left layouts.
        val layoutWidth = width.coerceAtLeast(constraints.minWidth)
        layout(layoutWidth, height) {
            textPlaceable.placeRelative(0, 0)
            metaPlaceable.placeRelative(
                layoutWidth - metaPlaceable.width,
                if (inline) height - metaPlaceable.height else textPlaceable.height,
            )
        }
    }
}

/**
 * Draws one chip per emoji group, and tapping a chip passes its emoji to onClick. A chip gets the
 * primary container color and a border when any reaction in it carries the current user's id.
 */
@Composable
private fun Reactions(groups: Map<String, List<ChatReaction>>, me: String?, onClick: (String) -> Unit) {
    Row(modifier = Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        groups.forEach { (emoji, reacts) ->
            val mineHere = reacts.any { it.userId == me }
            Row(
                modifier = Modifier
                    .background(
                        if (mineHere) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surfaceContainerLow,
                        RoundedCornerShape(12.dp),
                    )
                    .then(
                        if (mineHere) Modifier.border(
                            1.dp,
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp),
                        )
                        else Modifier
                    )
                    .combinedClickable { onClick(emoji) }
                    .padding(horizontal = 7.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(emoji, style = MaterialTheme.typography.bodyMedium)
                // The count shows only for two or more reactions, so a single reaction is the bare
                // emoji.
                if (reacts.size > 1) {
                    Text(
                        " ${reacts.size}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}

/**
 * A centered, rounded label across the list width with 8 dp of vertical spacing.
 */
@Composable
fun DayChip(label: String) {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.9f),
                    RoundedCornerShape(10.dp),
                )
                .padding(horizontal = 10.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * A full-width tinted band with a centered count. A count of 1 gives the singular wording; any
 * other count, including 0, gives the plural.
 */
@Composable
fun UnreadDivider(count: Int) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.08f))
            .padding(vertical = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            if (count == 1) "1 unread message" else "$count unread messages",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.W800,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** A file is shown as an image when its mime type says so, or, without one, when its name does. */
fun isImageFile(mime: String?, name: String?): Boolean {
    // A null mime becomes an empty string, so the name check below runs. The lowercased mime is
    // compared against a fixed set.
    val m = mime?.lowercase() ?: ""
    if (m in setOf("image/jpeg", "image/jpg", "image/png", "image/webp", "image/gif")) return true
    // The name is consulted only when the mime is blank. A non-image mime such as application/pdf
    // returns false even for a name ending in .png.
    if (m.isBlank()) {
        // The pattern is case-insensitive, matches the whole name, and needs at least one
        // character before the dot. "IMG.JPG" matches, while ".png", "photo.png.txt" and a null
        // name do not.
        if (Regex("(?i).+\\.(jpe?g|png|webp|gif)$").matches(name ?: "")) return true
    }
    return false
}
