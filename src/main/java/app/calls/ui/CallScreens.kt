/*
 * Draws the call user interface in Jetpack Compose: a full incoming-call screen, a full in-call
 * screen and a slim call bar, plus helpers that turn call state into labels. Both full screens
 * pass their body to CallFrame, which measures the space available and hands a `short` flag back
 * so each screen can pick smaller faces, fonts and gaps on low screens. State comes in as
 * CallView/CallInfo values and leaves only through callbacks such as onAnswer or the CallActions
 * handlers. The only local state is RouteAction's menu flag and the pulse animation in CallFace.
 */
package app.calls.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhonePaused
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.ui.ChatAvatar
import com.selvario.calls.CallDetailsFactory
import com.selvario.calls.CallDirection
import com.selvario.calls.CallEndReason
import com.selvario.calls.CallEvent
import com.selvario.calls.CallInfo
import com.selvario.calls.CallPhase
import com.selvario.calls.CallQuality
import com.selvario.calls.CallView
import com.selvario.calls.CallWays
import dimens.ScreenHorizontalPadding as PagePadding
import theme.AppColors
import staff.ui.tabularTextStyle as StatusTextStyle
import topbar.AppTopBar

/**
 * Fallback fill colours for faces with no avatar picture, as ARGB longs; avatarTint picks one of
 * these eight by name.
 */
private val ringColors = listOf(
    0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFFAB47BC,
    0xFF42A5F5, 0xFFEC407A, 0xFF7CB342, 0xFF8D6E63,
)

/**
 * Maps a name to a fixed fill colour, so the same name always gets the same colour across
 * recompositions and screens.
 */
private fun avatarTint(name: String): Color {
    // Masking with 0x7FFFFFFF clears the sign bit so the modulo below can never be negative. For
    // example, a hash of -5 becomes 2147483643, and 2147483643 % 8 = 3; without the mask, -5 % 8 =
    // -5 would index out of range.
    val hash = name.hashCode() and 0x7FFFFFFF
    return Color(ringColors[hash % ringColors.size])
}

/** Scaffold with a top bar that centres one call panel, at most 560dp wide. */
@Composable
private fun CallFrame(
    title: String,
    onBack: (() -> Unit)?,
    content: @Composable ColumnScope.(short: Boolean) -> Unit,
) {
    // Only the top inner padding from the Scaffold is applied; the bottom is computed from the
    // navigation-bar inset instead, so the controls clear the system bar.
    Scaffold(
        topBar = { AppTopBar(title, onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = inner.calculateTopPadding()),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Low screens get smaller faces and tighter spacing.
            val short = maxHeight < 600.dp
            // Bottom gap is the navigation bar plus 16dp on short screens or 40dp otherwise, e.g.
            // a 24dp bar gives 40dp or 64dp.
            val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            // widthIn is applied before fillMaxSize, so the panel fills the width up to 560dp and
            // is centred by the TopCenter alignment on wider screens.
            Column(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxSize()
                    .padding(horizontal = PagePadding)
                    .padding(bottom = bottom + (if (short) 16.dp else 40.dp)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Passes the height check down so each screen chooses its own compact sizes.
                content(short)
            }
        }
    }
}

/**
 * Draws a round face, either the avatar picture or a coloured disc with an initial, optionally
 * with a pulsing halo. `size` is the face diameter; the whole box takes 1.58 times that to leave
 * room for the halo.
 */
@Composable
private fun CallFace(name: String, avatar: String?, ringing: Boolean, tint: Color, size: Dp = 132.dp) {
    // While ringing, pulse runs linearly from 0 to 1 every 1600 ms and then jumps back to 0;
    // otherwise it stays at 0 and no halo is drawn.
    val pulse = if (ringing) {
        val ring = rememberInfiniteTransition(label = "ring")
        ring.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing), RepeatMode.Restart),
            label = "ring",
        ).value
    } else {
        0f
    }
    // The ring grows to 1.5 times `size` only through graphicsLayer, which does not change layout,
    // so the 1.58 box keeps it from being clipped by neighbours. For 132dp the box is about
    // 208.6dp and the largest ring is 198dp.
    Box(modifier = Modifier.size(size * 1.58f), contentAlignment = Alignment.Center) {
        if (ringing) {
            // Expanding, fading ring behind the face.
            Box(
                modifier = Modifier
                    .size(size)
                    .graphicsLayer {
                        // Scale and alpha move in opposite directions: pulse 0 gives scale 1 and
                        // alpha 0.22, pulse 0.5 gives 1.25 and 0.11, and pulse 1 gives 1.5 and
                        // fully transparent.
                        val scale = 1f + 0.5f * pulse
                        scaleX = scale
                        scaleY = scale
                        alpha = 0.22f * (1f - pulse)
                    }
                    .clip(CircleShape)
                    .background(tint),
            )
            // A steady faint halo 1.2 times the face size, drawn under the pulsing ring.
            Box(
                modifier = Modifier
                    .size(size * 1.2f)
                    .clip(CircleShape)
                    .background(tint.copy(alpha = 0.1f)),
            )
        }
        // A background-coloured disc 8dp wider than the face leaves a 4dp gap that separates the
        // face from the halo.
        Box(
            modifier = Modifier
                .size(size + 8.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center,
        ) {
            // A null or blank avatar falls back to the tinted disc with an initial; anything else
            // is handed to ChatAvatar.
            if (avatar.isNullOrBlank()) {
                Box(
                    modifier = Modifier
                        .size(size)
                        .clip(CircleShape)
                        .background(avatarTint(name)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Takes the first character after trimming and uppercases it, e.g. "  ana"
                    // gives "A"; a blank name shows "?". Font size is 38 percent of the face size,
                    // e.g. 132dp gives 50.16sp.
                    Text(
                        name.trim().take(1).uppercase().ifEmpty { "?" },
                        color = Color.White,
                        fontSize = (size.value * 0.38f).sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                ChatAvatar(name, avatar, size)
            }
        }
    }
}

/**
 * A round icon button with a caption beneath it, used for every large call control.
 */
@Composable
private fun RoundAction(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    fill: Color,
    tint: Color,
    size: Dp = 64.dp,
    enabled: Boolean = true,
) {
    // The fixed 112dp width keeps captions under buttons aligned when several sit in one
    // SpaceEvenly row, whatever their text length.
    Column(modifier = Modifier.width(112.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // When disabled, the fill drops to 40 percent alpha and clickable ignores taps. The clip
        // comes before clickable so the touch ripple stays inside the circle.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(if (enabled) fill else fill.copy(alpha = 0.4f))
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is 44 percent of the button, e.g. 64dp gives 28.16dp and 72dp gives
            // 31.68dp.
            Icon(icon, contentDescription = label, modifier = Modifier.size(size * 0.44f), tint = tint)
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            label,
            color = AppColors.muted,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Incoming-call screen with the caller's face, answer and decline. */
@Composable
fun IncomingCallContent(
    call: CallView,
    more: Int = 0,
    notice: String? = null,
    onAnswer: () -> Unit = {},
    onDecline: () -> Unit = {},
    onMinimise: (() -> Unit)? = null,
) {
    // A blank contact name falls back to "Office" for office contacts and "Call" otherwise;
    // WaitingCall uses the same rule.
    val name = call.contact.name.ifBlank { if (call.contact.isOffice) "Office" else "Call" }
    // The app check is an exact, case-sensitive string match.
    val whatsApp = call.app == "whatsapp"
    // onMinimise goes to the top bar as its back action.
    CallFrame(if (whatsApp) "Incoming WhatsApp call" else "Incoming call", onMinimise) { short ->
        Spacer(modifier = Modifier.weight(0.8f))
        // The incoming screen always rings, so the halo always pulses here.
        CallFace(name, call.contact.avatar, true, CallInk.normalColor, if (short) 88.dp else 132.dp)
        Spacer(modifier = Modifier.height(if (short) 6.dp else 14.dp))
        Text(
            name,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = if (short) 22.sp else 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(6.dp))
        // The first true branch wins: a WhatsApp call with a number shows the number with "+" put
        // in front, WhatsApp without a number shows the plain label, and only non-WhatsApp calls
        // are checked for the office label.
        val subtitle = if (whatsApp && call.contact.number != null) {
            "WhatsApp voice call \u00B7 +${call.contact.number}"
        } else if (whatsApp) {
            "WhatsApp voice call"
        } else if (call.contact.isOffice) {
            "Voice call from the office"
        } else {
            "Voice call"
        }
        Text(subtitle, color = AppColors.muted, fontSize = 15.sp, textAlign = TextAlign.Center)
        // Shown only for a positive count; 1 gets the singular wording, e.g. 3 gives "3 more calls
        // are waiting".
        if (more > 0) {
            Spacer(modifier = Modifier.height(12.dp))
            Pill(if (more == 1) "1 more call is waiting" else "$more more calls are waiting", CallInk.warn)
        }
        if (notice != null) {
            Spacer(modifier = Modifier.height(16.dp))
            NoticeLine(notice)
        }
        // Together with the 0.8 weight at the top, this splits the leftover height 0.8 to 1, so
        // the face sits a little above the middle and the buttons sink to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // Answer / Decline.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Decline is placed left and Answer right, both at 72dp with white icons.
            RoundAction(Icons.Filled.CallEnd, "Decline", onDecline, CallInk.warnColor, Color.White, 72.dp)
            RoundAction(Icons.Filled.Call, "Answer", onAnswer, CallInk.normalColor, Color.White, 72.dp)
        }
    }
}

/**
 * A rounded tag in a faint wash of its tint, with an optional leading icon.
 */
@Composable
private fun Pill(text: String, tint: Color, icon: ImageVector? = null) {
    // RoundedCornerShape(50) means 50 percent corners, so the tag is always fully rounded at the
    // ends whatever its height.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(tint.copy(alpha = 0.13f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
            Spacer(modifier = Modifier.width(6.dp))
        }
        // weight with fill = false lets long text shrink and wrap within the row so the icon is
        // not pushed out, without stretching short text.
        Text(
            text,
            modifier = Modifier.weight(1f, fill = false),
            color = tint,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            lineHeight = 17.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun NoticeLine(text: String) {
    // A full-width warning box for a free-form notice line; unlike Pill, it is not limited in
    // lines.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CallInk.warn.copy(alpha = 0.12f))
            .padding(12.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun QualityBars(level: CallQuality) {
    // The when must cover every CallQuality value, so a new value needs a branch here. GOOD fills
    // 3 bars, FAIR 2 and POOR 1, each in its own colour.
    val (filled, color) = when (level) {
        CallQuality.GOOD -> 3 to CallInk.normalColor
        CallQuality.FAIR -> 2 to CallInk.warn
        CallQuality.POOR -> 1 to CallInk.warnColor
    }
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // Bars grow 4dp per step: 9dp, 13dp and 17dp. Bars above the filled count are drawn in the
        // outline colour, and Bottom alignment makes them rise as a staircase.
        for (bar in 1..3) {
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height((5 + bar * 4).dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (bar <= filled) color else AppColors.outline),
            )
        }
    }
}

/**
 * A null or blank Bluetooth device name falls back to "Bluetooth". RouteAction uses this both for
 * the button caption and for each menu entry.
 */
fun callLabel(route: CallEvent, bluetoothName: String?): String = when (route) {
    CallEvent.PHONE -> "Phone"
    CallEvent.SPEAKER -> "Speaker"
    CallEvent.BLUETOOTH -> bluetoothName?.takeIf { it.isNotBlank() } ?: "Bluetooth"
    CallEvent.HEADPHONES -> "Headphones"
}

/**
 * Gives the icon for each audio route, matching the labels from callLabel.
 */
private fun routeIcon(route: CallEvent): ImageVector = when (route) {
    CallEvent.PHONE -> Icons.Filled.Phone
    CallEvent.SPEAKER -> Icons.AutoMirrored.Filled.VolumeUp
    CallEvent.BLUETOOTH -> Icons.Filled.Bluetooth
    CallEvent.HEADPHONES -> Icons.Filled.Headset
}

/** The active-call screen: face, live status, notices and the call controls. */
@Composable
fun InCallContent(
    c: CallInfo,
    seconds: Int,
    routes: CallWays = CallWays(),
    waiting: CallView? = null,
    notice: String? = null,
    canMessage: Boolean = false,
    actions: CallActions = CallActions(),
) {
    // ended turns the controls into Close or Message, and early means the call is still dialing or
    // ringing, which drives the pulse and the "Cancel" caption.
    val ended = c.phase == CallPhase.ENDED
    val whatsApp = c.view.app == "whatsapp"
    val early = c.phase == CallPhase.DIALING || c.phase == CallPhase.RINGING
    // While ended, the top bar's back action closes the screen; otherwise it minimises it.
    CallFrame(if (whatsApp) "WhatsApp call" else "Voice call", if (ended) actions.close else actions.minimise) { short ->
        if (waiting != null && !ended) {
            Spacer(modifier = Modifier.height(8.dp))
            // The waiting card hides once the call has ended. Answer passes the waiting call's id
            // with `true`, and Decline passes only the id.
            WaitingCall(
                waiting,
                onAnswer = { actions.answer(waiting.id, true) },
                onDecline = { actions.decline(waiting.id) },
            )
        }
        Spacer(modifier = Modifier.weight(0.7f))
        // Only early calls pulse, and they use the theme's primary colour rather than the incoming
        // screen's colour.
        CallFace(c.name, c.avatar, early, MaterialTheme.colorScheme.primary, if (short) 80.dp else 132.dp)
        Spacer(modifier = Modifier.height(if (short) 4.dp else 14.dp))
        Text(
            c.name,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = if (short) 22.sp else 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Checked in order: an ended call with an abnormal reason is shown as a warning,
        // reconnecting or on hold as a softer warning, and an active call in the main text colour.
        // Everything else, including a call that ended normally, is muted.
        val statusColor = if (ended && c.endReason != CallEndReason.NORMAL) {
            CallInk.warnColor
        } else if (c.phase == CallPhase.RECONNECTING || c.onHold) {
            CallInk.warn
        } else if (c.phase == CallPhase.ACTIVE) {
            MaterialTheme.colorScheme.onBackground
        } else {
            AppColors.muted
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The bars show only for an active call that is not on hold and has a known quality.
            // The null check here is what the `!!` on the next line relies on.
            if (c.phase == CallPhase.ACTIVE && !c.onHold && c.quality != null) {
                QualityBars(c.quality!!)
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The active, not-held case gets the larger 22sp status, matching the condition for
            // the quality bars.
            Text(
                CallDetailsFactory.statusLabel(c, seconds),
                color = statusColor,
                fontSize = if (c.phase == CallPhase.ACTIVE && !c.onHold) 22.sp else 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = StatusTextStyle,
            )
        }

        val warning = CallInk.warn
        // Builds the status tags in a fixed order (hold, reconnecting, poor line, remote mute,
        // answered-by), so more than one can show at once.
        val notices = buildList<Triple<String, Color, ImageVector?>> {
            if (c.onHold) {
                add(Triple("Waiting for your phone call to end", warning, Icons.Filled.PhonePaused))
            }
            if (c.phase == CallPhase.RECONNECTING) {
                add(Triple("The connection dropped. Finding it again\u2026", warning, null))
            }
            // A poor line or remote mute is shown only while active and not on hold, so these tags
            // do not pile up on the hold notice.
            if (c.phase == CallPhase.ACTIVE && !c.onHold && c.quality == CallQuality.POOR) {
                add(Triple("Poor connection", CallInk.warnColor, null))
            }
            if (c.remoteMuted && c.phase == CallPhase.ACTIVE && !c.onHold) {
                add(Triple("The other side is muted", AppColors.muted, Icons.Filled.MicOff))
            }
            // A missing answerer gives an empty name, which the isNotBlank check below rejects.
            val answeredBy = c.view.answerer?.name ?: ""
            // Needs an incoming call that was answered, a non-blank answerer name, and an active
            // or connecting phase.
            if (c.direction == CallDirection.INCOMING && c.answered && answeredBy.isNotBlank() &&
                (c.phase == CallPhase.ACTIVE || c.phase == CallPhase.CONNECTING)
            ) {
                add(Triple("Answered by $answeredBy", AppColors.muted, null))
            }
        }
        // Each tag gets its own 10dp spacer above it.
        for ((text, tint, icon) in notices) {
            Spacer(modifier = Modifier.height(10.dp))
            Pill(text, tint, icon)
        }

        if (notice != null) {
            Spacer(modifier = Modifier.height(14.dp))
            NoticeLine(notice)
        }

        Spacer(modifier = Modifier.weight(1f))
        // An ended call swaps all live controls for Close, plus Send a message when messaging is
        // allowed and the call did not end normally.
        if (ended) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                if (canMessage && c.endReason != CallEndReason.NORMAL) {
                    RoundAction(
                        Icons.AutoMirrored.Filled.Chat,
                        "Send a message",
                        actions.message,
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        MaterialTheme.colorScheme.primary,
                    )
                }
                RoundAction(
                    Icons.Filled.Close,
                    "Close",
                    actions.close,
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
                    MaterialTheme.colorScheme.onSurface,
                )
            }
        } else {
            // soft is the resting fill, and on is the highlight for a toggle that is engaged.
            val soft = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
            val on = MaterialTheme.colorScheme.primary
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The mute button changes icon, caption and colours together: while muted it reads
                // "Muted" on the primary fill.
                RoundAction(
                    if (c.muted) Icons.Filled.MicOff else Icons.Filled.Mic,
                    if (c.muted) "Muted" else "Mute",
                    actions.mute,
                    if (c.muted) on else soft,
                    if (c.muted) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                )
                // RouteAction shares the same on and soft colours so both toggles look alike.
                RouteAction(routes, actions.route, on, soft)
            }
            Spacer(modifier = Modifier.height(if (short) 10.dp else 26.dp))
            // The hang-up button is larger than the others: 76dp, or 64dp on short screens.
            RoundAction(
                Icons.Filled.CallEnd,
                if (early) "Cancel" else "Hang up",
                actions.hangup,
                CallInk.warnColor,
                Color.White,
                if (short) 64.dp else 76.dp,
            )
        }
    }
}

/**
 * One button for choosing where call audio plays. It acts as a speaker toggle or opens a route
 * menu, depending on how many outputs exist.
 */
@Composable
private fun RouteAction(routes: CallWays, onRoute: (CallEvent) -> Unit, on: Color, soft: Color) {
    // Remembered only for this button's lifetime; the menu's own dismiss and each item's click
    // both reset it.
    var menuOpen by remember { mutableStateOf(false) }
    // With more than two outputs a menu is offered; otherwise the button toggles the speaker.
    val multiple = routes.available.size > 2
    // The button is highlighted whenever audio is on any output other than the phone, e.g.
    // Bluetooth or headphones, not only the speaker.
    val active = routes.current != CallEvent.PHONE
    Box {
        // With a menu, the icon and caption follow the current route; as a toggle they always show
        // the speaker.
        val icon = if (multiple) routeIcon(routes.current) else Icons.AutoMirrored.Filled.VolumeUp
        val label = if (multiple) callLabel(routes.current, routes.bluetoothName) else "Speaker"
        RoundAction(
            icon,
            label,
            {
                if (multiple) {
                    menuOpen = true
                } else {
                    // Leaving the speaker picks the first other available output, or PHONE when
                    // there is none. For example, available [BLUETOOTH, SPEAKER] with SPEAKER
                    // current goes to BLUETOOTH, and [PHONE, SPEAKER] goes to PHONE. From any
                    // other route it goes to SPEAKER.
                    onRoute(
                        if (routes.current == CallEvent.SPEAKER) {
                            routes.available.firstOrNull { it != CallEvent.SPEAKER } ?: CallEvent.PHONE
                        } else {
                            CallEvent.SPEAKER
                        },
                    )
                }
            },
            if (active) on else soft,
            if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
        // Lists every available route in its given order, with the current one in bold. A click
        // closes the menu before reporting the choice.
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            for (route in routes.available) {
                DropdownMenuItem(
                    text = {
                        Text(
                            callLabel(route, routes.bluetoothName),
                            fontWeight = if (route == routes.current) FontWeight.Bold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        menuOpen = false
                        onRoute(route)
                    },
                    leadingIcon = { Icon(routeIcon(route), contentDescription = null) },
                )
            }
        }
    }
}

/**
 * A card shown over an ongoing call for a second caller, with compact Decline and "End and answer"
 * buttons aligned to the right.
 */
@Composable
private fun WaitingCall(call: CallView, onAnswer: () -> Unit, onDecline: () -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    val name = call.contact.name.ifBlank { if (call.contact.isOffice) "Office" else "Call" }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(AppColors.card)
            .border(1.dp, AppColors.outline, shape)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 40dp avatar goes straight to ChatAvatar here, with no coloured-initial fallback
            // as in CallFace.
            ChatAvatar(name, call.contact.avatar, 40.dp)
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    if (call.app == "whatsapp") "is calling on WhatsApp" else "is calling",
                    color = AppColors.muted,
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            SmallButton("Decline", CallInk.warnColor, false, onDecline)
            Spacer(modifier = Modifier.width(8.dp))
            SmallButton("End and answer", CallInk.normalColor, true, onAnswer)
        }
    }
}

/**
 * A pill-shaped text button. When filled it has a solid tint with white text; otherwise it has a
 * 12 percent tint wash with tinted text.
 */
@Composable
fun SmallButton(text: String, tint: Color, filled: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded pill responds to taps, not just the
    // text.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (filled) tint else tint.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        color = if (filled) Color.White else tint,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/**
 * A full-width strip for a call in progress or ringing, meant to sit above other content; tapping
 * anywhere else on it calls onOpen.
 */
@Composable
fun CallBar(
    text: String,
    ringing: Boolean = false,
    onOpen: () -> Unit = {},
    onAnswer: () -> Unit = {},
    onDecline: () -> Unit = {},
) {
    // The background is set before statusBarsPadding, so the colour runs under the status bar
    // while the content stays below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(CallInk.normalColor)
            .clickable(onClick = onOpen)
            .statusBarsPadding()
            .padding(horizontal = PagePadding, vertical = if (ringing) 8.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (ringing) Icons.Filled.Call else Icons.Filled.Phone,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = StatusTextStyle,
            )
            if (ringing) {
                Text("is calling", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 1)
            }
        }
        // Only a ringing bar shows Decline and Answer. Answer is drawn inverted (white pill with
        // coloured text) so it stands out against the coloured strip.
        if (ringing) {
            Spacer(modifier = Modifier.width(8.dp))
            SmallButton("Decline", CallInk.warnColor, true, onDecline)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                "Answer",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White)
                    .clickable(onClick = onAnswer)
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                color = CallInk.normalColor,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * Builds the one-line text for CallBar. An active call shows either the hold text with the name or
 * a return prompt with the formatted duration, and an ended call uses its end message or "Call
 * ended".
 */
fun callStatusText(c: CallInfo, seconds: Int): String = when (c.phase) {
    CallPhase.ACTIVE ->
        if (c.onHold) {
            "On hold \u00B7 ${c.name}"
        } else {
            "Tap to return to the call \u00B7 ${CallDetailsFactory.formatDuration(seconds)}"
        }
    // Any other phase joins the status label and the name, and trim removes the leading space when
    // the label is empty, leaving just the name.
    CallPhase.ENDED -> c.endMessage ?: "Call ended"
    else -> "${CallDetailsFactory.statusLabel(c, seconds)} ${c.name}".trim()
}

/**
 * Reports whether a route string contains any of six fixed markers. The match is a case-sensitive
 * substring match, so a longer route that includes a marker also counts, and a null route is
 * always false.
 */
fun isLearningSession(route: String?): Boolean {
    if (route == null) return false
    val markers = listOf("TestTaking", "SubjectiveTestTaking", "LiveTest", "Zoom", "LiveClass", "PdfAnnotation")
    return markers.any { route.contains(it) }
}
