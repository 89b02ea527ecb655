/*
 * Shows one in-app message at a time as a modal dialog driven by InAppMessageViewModel's state.
 * InAppMessagePrompt collects that state, stops early when there is no message or the prompt is
 * disabled, records the showing once per message id, and passes dismiss and action callbacks down
 * to InAppMessageDialog. The dialog works out whether the message can be closed, animates the card
 * in, and picks one of three layouts from the image URL and type. Every layout reuses MessageText
 * for the title and body and Buttons for the controls, and adds CloseButton only when the message
 * is closable.
 */
package ui.inappmessage

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.InAppMessage
import com.selvario.models.InAppMessageAction
import org.koin.androidx.compose.koinViewModel

/**
 * Renders nothing until there's an [InAppMessage] to show, and shows at most
 * one at a time. When [enabled] is false the prompt never appears.
 */
@Composable
fun InAppMessagePrompt(
    enabled: Boolean,
    onAction: (InAppMessageAction) -> Unit,
    viewModel: InAppMessageViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, which is
    // the library default, so updates that arrive while the screen is stopped are picked up on
    // return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A null message ends composition here, and the enabled check comes after it, so neither the
    // dialog nor the recording effect runs unless a message exists and the prompt is enabled.
    val message = state.message ?: return
    // Turning enabled off and on again removes and re-adds the effect below, so recordShown runs
    // again for the same message.
    if (!enabled) return

    // Record that the prompt was presented once per message.
    LaunchedEffect(message.id) { viewModel.recordShown(message) }

    // The action lambda hands the message's action, when it is non-null, to the caller before
    // telling the view model. viewModel.onAction runs even when action is null.
    InAppMessageDialog(
        message = message,
        onDismiss = { viewModel.dismiss(message) },
        onAction = {
            message.action?.let(onAction)
            viewModel.onAction(message)
        },
    )
}

/**
 * closable is the single switch for every close path. For example, isDismissible false with action
 * null still gives closable true, so a message with no button to tap can always be closed.
 */
@Composable
private fun InAppMessageDialog(
    message: InAppMessage,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // Dismissible messages and messages without an action can be closed
    // (close button and back press); outside clicks never dismiss.
    val closable = message.isDismissible || message.action == null

    // Keyed on message.id, so each new message gets a fresh state that starts hidden and targets
    // visible, and AnimatedVisibility plays the enter animation. Recomposing the same message
    // keeps the state and does not animate again.
    val visibleState = remember(message.id) { MutableTransitionState(false).apply { targetState = true } }
    // onDismissRequest checks closable again, so a non-closable message ignores dismiss requests.
    // Turning off the platform default width lets the Surface's padding and width cap size the
    // card.
    Dialog(
        onDismissRequest = { if (closable) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = closable,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // targetState is never set back to false, so only the enter transition ever plays; the
        // dialog leaves when the message leaves the state.
        AnimatedVisibility(
            visibleState = visibleState,
            enter = fadeIn(initialAlpha = 0f) + scaleIn(initialScale = 0.92f),
        ) {
            // A null or blank imageUrl counts as no image, so such a message gets the text-only
            // layout even when its type is image_full.
            val hasImage = !message.imageUrl.isNullOrBlank()
            // Padding comes before widthIn and fillMaxWidth, so in a 360dp-wide window the card is
            // 312dp wide, and on wide windows it stops at 420dp.
            Surface(
                shape = RoundedCornerShape(28.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                tonalElevation = 6.dp,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 420.dp)
                    .fillMaxWidth(),
            ) {
                when {
                    // This branch must come before the plain hasImage branch, which would
                    // otherwise catch every image message. The type is matched as an exact string,
                    // so any other value gets the image-top layout.
                    hasImage && message.type == "image_full" ->
                        FullImageLayout(message, closable, onDismiss, onAction)
                    hasImage ->
                        ImageTopLayout(message, closable, onDismiss, onAction)
                    else ->
                        TextOnlyLayout(message, closable, onDismiss, onAction)
                }
            }
        }
    }
}

// ── Layouts ───────────────────────────────────────────────────────────────────

/** 16:9 image on top, text below. */
@Composable
private fun ImageTopLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    Column {
        // The 16:9 box sets the image height from the card width; at 312dp wide it is 175.5dp
        // tall. The background colour fills the area behind the image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest),
        ) {
            // orEmpty only converts the type here, because this layout is reached only when
            // imageUrl is not blank. Crop fills the box and trims the overflow.
            ImageView(
                url = message.imageUrl.orEmpty(),
                modifier = Modifier.fillMaxSize(),
                contentDescription = null,
                contentScale = ContentScale.Crop,
            )
            // The close button is drawn after the image, so it sits on top of it in the top end
            // corner.
            if (closable) {
                CloseButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp))
            }
        }
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            MessageText(message, centered = true, onColor = MaterialTheme.colorScheme.onSurface, bodyColor = MaterialTheme.colorScheme.onSurfaceVariant)
            Buttons(message, closable, onDismiss, onAction)
        }
    }
}

/** Full-bleed image with text over a dark gradient at the bottom. */
@Composable
private fun FullImageLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // Height follows width divided by 0.78; at 420dp wide that is about 538dp, above the 420dp
    // minimum.
    Box(modifier = Modifier.fillMaxWidth().heightIn(min = 420.dp).aspectRatio(0.78f)) {
        ImageView(
            url = message.imageUrl.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
        )
        // The overlay sits between the image and the text. It stays transparent over the top 30%
        // of the height and then blends toward the bottom colour behind the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.3f to Color.Transparent,
                        1.0f to Color(0xF2000000),
                    ),
                ),
        )
        // Drawn after the overlay so it stays above the gradient. It keeps the default onDark
        // styling.
        if (closable) {
            CloseButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp))
        }
        // Anchored to the bottom start, so longer text extends upward over the image. The text is
        // start-aligned because centered is false.
        Column(
            modifier = Modifier.align(Alignment.BottomStart).padding(horizontal = 22.dp, vertical = 22.dp),
        ) {
            MessageText(message, centered = false, onColor = Color.White, bodyColor = Color(0xFFE2E8F0))
            // onDark switches the "Not now" colour to suit the fixed light-on-image text.
            Buttons(message, closable, onDismiss, onAction, onDark = true)
        }
    }
}

/** Layout for messages without an image. */
@Composable
private fun TextOnlyLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // The outer Box lets the close button overlap the column's top end corner. The button is drawn
    // after the column so it stays on top.
    Box {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 28.dp),
        ) {
            // A 64dp circular badge with a 32dp icon stands in for the missing image.
            Box(
                modifier = Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Notifications,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
            Spacer(Modifier.height(16.dp))
            MessageText(message, centered = true, onColor = MaterialTheme.colorScheme.onSurface, bodyColor = MaterialTheme.colorScheme.onSurfaceVariant)
            Buttons(message, closable, onDismiss, onAction)
        }
        if (closable) {
            // onDark is false here because the card background comes from the theme, so the chip
            // and icon use theme colours.
            CloseButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp), onDark = false)
        }
    }
}

// ── Shared pieces ─────────────────────────────────────────────────────────────

@Composable
private fun MessageText(
    message: InAppMessage,
    centered: Boolean,
    onColor: Color,
    bodyColor: Color,
) {
    // One alignment value applies to both the title and the body, so they always line up the same
    // way.
    val align = if (centered) TextAlign.Center else TextAlign.Start
    AppText(
        text = message.title,
        style = MaterialTheme.typography.titleLarge.copy(
            color = onColor,
            fontWeight = FontWeight.Bold,
            fontSize = 22.sp,
            lineHeight = 28.sp,
        ),
        textAlign = align,
        modifier = Modifier.fillMaxWidth(),
    )
    // A blank body skips both the 10dp spacer and the scroll area, so the title leads straight
    // into the 22dp spacer in Buttons.
    if (message.body.isNotBlank()) {
        Spacer(Modifier.height(10.dp))
        // Body scrolls once it grows past 220dp.
        val scroll = rememberScrollState()
        // heightIn comes before verticalScroll, so the cap sets the viewport size. A 500dp body
        // shows 220dp and scrolls the rest, and a shorter body keeps its natural height.
        Column(
            modifier = Modifier
                .heightIn(max = 220.dp)
                .verticalScroll(scroll),
        ) {
            AppText(
                text = message.body,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = bodyColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 22.sp,
                ),
                textAlign = align,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Chooses the controls from action and closable. With an action, it shows a primary button plus
 * "Not now" only when closable. Without an action, it shows a lone Close button, which is
 * reachable because closable is always true in that case.
 */
@Composable
private fun Buttons(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
    onDark: Boolean = false,
) {
    Spacer(Modifier.height(22.dp))
    val action = message.action
    if (action != null) {
        // A blank label falls back to "Open".
        AppButton(text = action.label.ifBlank { "Open" }, onClick = onAction)
        if (closable) {
            Spacer(Modifier.height(4.dp))
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Not now",
                    color = if (onDark) Color.White.copy(alpha = 0.85f) else MaterialTheme.colorScheme.primary,
                )
            }
        }
    } else {
        // Informational-only message (no CTA) — a single dismiss button.
        AppButton(text = "Close", onClick = onDismiss)
    }
}

/**
 * A 34dp circular tap target with an 18dp icon. onDark defaults to true, so both image layouts get
 * the fixed chip colours, while the text-only layout passes false to use theme colours.
 */
@Composable
private fun CloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onDark: Boolean = true,
) {
    // clip comes before background and clickable, so both the fill and the touch ripple are
    // circular.
    Box(
        modifier = modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(if (onDark) Color(0x8C0F172A) else MaterialTheme.colorScheme.surfaceContainerHighest)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The "Close" description gives screen readers a label, because the chip has no visible
        // text.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Close",
            modifier = Modifier.size(18.dp),
            tint = if (onDark) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
