/*
 * Shows a pending in-app message from the view model as a modal dialog, and reports when it is
 * shown, dismissed or acted on. InAppMessagePrompt reads the message state and hands
 * InAppMessageDialog a dismiss callback and an action callback. The dialog picks one of three
 * layouts from the image URL and message type. Every layout reuses MessageText for the copy and
 * Buttons for the controls. The closable flag is worked out once in the dialog and passed down, so
 * the back press, the close icon and the "Not now" button all follow the same rule.
 */
package inappmessage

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
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Close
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
import com.selvario.components.button.SButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.STextView
import com.selvario.models.InAppMessage
import com.selvario.models.InAppMessageAction
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun InAppMessagePrompt(
    enabled: Boolean,
    onAction: (InAppMessageAction) -> Unit,
    viewModel: InAppMessageViewModel = koinViewModel()
) {
    // Nothing is shown while no message is pending or the prompt is disabled.
    val uiState by viewModel.message.collectAsStateWithLifecycle()
    // The state is collected with the lifecycle, so a message that arrives while the screen is
    // stopped is only seen once collection resumes.
    val message = uiState.message ?: return
    // This check comes before the LaunchedEffect below, so a disabled prompt never reports the
    // message as shown. While disabled, the effect leaves composition. Re-enabling it with the
    // same message id starts the effect again.
    if (!enabled) return
    // Reports the message as shown once per message id.
    LaunchedEffect(message.id) {
        // The key is only the id, so a new message object with an unchanged id does not report
        // again.
        viewModel.onMessageShown(message)
    }
    // The action callback drops the action argument from InAppMessageDialog. dismissAndInvoke
    // reads the action from the message itself.
    InAppMessageDialog(
        message = message,
        onDismiss = { viewModel.onDismiss(message) },
        onAction = { dismissAndInvoke(message, onAction, viewModel) }
    )
}

@Composable
private fun InAppMessageDialog(
    message: InAppMessage,
    onDismiss: () -> Unit,
    onAction: () -> Unit
) {
    // A message without an action can always be closed.
    val closable = message.isDismissible || message.action == null
    // Starts hidden and targets visible, so the dialog animates in for each new message.
    val dismissibleState = remember(message.id) {
        // The key is the message id, so a new message gets a fresh state that starts hidden, while
        // recompositions of the same message keep the finished state.
        MutableTransitionState(false).apply { targetState = true }
    }
    // When closable is false, the back press, the close icon and "Not now" are all unavailable,
    // and an outside tap never dismisses. The action button is then the only way out, because a
    // message without an action is always closable.
    Dialog(
        onDismissRequest = {
            if (closable) onDismiss()
        },
        properties = DialogProperties(
            dismissOnBackPress = closable,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // scaleIn starts at 92% of full size and grows to 100% while fading in.
        AnimatedVisibility(
            visibleState = dismissibleState,
            enter = fadeIn() + scaleIn(initialScale = 0.92f)
        ) {
            // A null, empty or whitespace-only URL counts as no image. An "image_full" message
            // with no image therefore falls through to TextOnlyLayout.
            val hasImage = !message.imageUrl.isNullOrBlank()
            // usePlatformDefaultWidth is off, so the width comes from here: 24dp of padding on
            // each side, capped at 420dp. On a 360dp-wide window the card is 312dp wide.
            Surface(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 420.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                tonalElevation = 6.dp
            ) {
                // The layout depends on whether there is an image and on the message type.
                if (hasImage && message.type == "image_full") {
                    // When the type is not "image_full", any message with an image gets
                    // ImageTopLayout.
                    FullImageLayout(message, closable, onDismiss, onAction)
                } else if (hasImage) {
                    ImageTopLayout(message, closable, onDismiss, onAction)
                } else {
                    TextOnlyLayout(message, closable, onDismiss, onAction)
                }
            }
        }
    }
}

// Image banner on top, centred text and buttons below.
@Composable
private fun ImageTopLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit
) {
    Column {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
        ) {
            // This layout is only chosen when the URL is not blank, so orEmpty here only satisfies
            // the nullable type. The box background fills any area the image leaves undrawn.
            ImageView(
                url = message.imageUrl.orEmpty(),
                size = null,
                modifier = Modifier.fillMaxSize(),
                contentDescription = null,
                contentScale = ContentScale.Crop
            )
            if (closable) {
                // It is declared after the image, so the Box draws it on top of the picture.
                CloseButton(onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp))
            }
        }
        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MessageText(
                message,
                centered = true,
                onColor = MaterialTheme.colorScheme.onSurface,
                bodyColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Buttons(message, closable, onDismiss, onAction)
        }
    }
}

// Edge-to-edge image with the text and buttons laid over a gradient at the bottom.
@Composable
private fun FullImageLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit
) {
    // The height follows the width through the 0.78 ratio: a 390dp-wide card is 500dp tall.
    // heightIn keeps at least 420dp of height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 420.dp)
            .aspectRatio(0.78f)
    ) {
        ImageView(
            url = message.imageUrl.orEmpty(),
            size = null,
            modifier = Modifier
                .fillMaxSize(),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
        // Darkens the lower part of the image so the text stays readable.
        Box(modifier = Modifier.fillMaxSize().background(
            Brush.verticalGradient(
                0.3f to Color.Transparent,
                1f to Color(0xF2000000)
            )
        ))
        if (closable) {
            // It is declared after the gradient, so the icon sits above it and is not darkened.
            CloseButton(onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp))
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 22.dp, vertical = 22.dp)
        ) {
            // Fixed light colours are used instead of theme colours, because the text sits on the
            // dark gradient whatever the theme.
            MessageText(message, centered = false, onColor = Color.White, bodyColor = Color(0xFFE2E8F0))
            // onDark only changes the colour of the "Not now" text. The main button is styled the
            // same in every layout.
            Buttons(message, closable, onDismiss, onAction, onDark = true)
        }
    }
}

// Layout for messages without an image: a round icon badge above the text.
@Composable
private fun TextOnlyLayout(
    message: InAppMessage,
    closable: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit
) {
    Box {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Campaign,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            MessageText(
                message,
                centered = true,
                onColor = MaterialTheme.colorScheme.onSurface,
                bodyColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Buttons(message, closable, onDismiss, onAction)
        }
        if (closable) {
            // It is declared after the Column, so it overlays the top-end corner of the content
            // instead of taking space in it. onDark is false because the background here is the
            // plain surface.
            CloseButton(onDismiss, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp), onDark = false)
        }
    }
}

@Composable
private fun MessageText(message: InAppMessage, centered: Boolean, onColor: Color, bodyColor: Color) {
    // The same alignment applies to both the title and the body.
    val textAlign = if (centered) TextAlign.Center else TextAlign.Start
    STextView(
        text = message.title,
        modifier = Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.titleLarge.copy(
            color = onColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Black,
            lineHeight = 28.sp
        ),
        textAlign = textAlign
    )
    // A blank body is skipped together with its spacer, so a title-only message has no gap under
    // the title.
    if (message.body.isNotBlank()) {
        Spacer(modifier = Modifier.height(10.dp))
        // Long bodies scroll within a capped height.
        Column(
            modifier = Modifier
                .heightIn(max = 220.dp)
                .verticalScroll(rememberScrollState())
        ) {
            STextView(
                text = message.body,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = bodyColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 22.sp
                ),
                textAlign = textAlign
            )
        }
    }
}

@Composable
private fun Buttons(message: InAppMessage, closable: Boolean, onDismiss: () -> Unit, onAction: () -> Unit, onDark: Boolean = false) {
    Spacer(modifier = Modifier.height(22.dp))
    // A message without an action gets a single "Close" button that calls onDismiss. This does not
    // depend on closable, because closable is always true in that case.
    when (val action = message.action) {
        null -> SButton(
            text = "Close",
            onClick = onDismiss
        )
        else -> {
            // A blank label falls back to "Open", so the button always has text.
            val actionText = action.label.ifBlank { "Open" }
            // onAction is only wired to this button, and this branch runs only when an action
            // exists. dismissAndInvoke therefore always finds a non-null action when it is called
            // from here.
            SButton(
                text = actionText,
                onClick = onAction
            )
            // A non-dismissible message with an action shows no secondary button.
            if (closable) {
                Spacer(modifier = Modifier.height(4.dp))
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "Not now",
                        color = if (onDark) Color.White.copy(alpha = 0.85f) else MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }
}

@Composable
private fun CloseButton(onClick: () -> Unit, modifier: Modifier = Modifier, onDark: Boolean = true) {
    // The caller's modifier comes first, so its alignment and padding apply outside the 34dp
    // circle. clip comes before clickable, so the click ripple stays within the circle.
    Box(
        modifier = modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(if (onDark) Color(0x8C0F172A) else MaterialTheme.colorScheme.surfaceContainerHighest)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            modifier = Modifier.size(18.dp),
            tint = if (onDark) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

// Forwards the message's action, if any, then reports the action to the view model.
private fun dismissAndInvoke(
    message: InAppMessage,
    onAction: (InAppMessageAction) -> Unit,
    viewModel: InAppMessageViewModel
) {
    // The caller's handler runs before the view model is told about the action. The dialog is not
    // closed here. Whether the message clears depends on what viewModel.onAction does to the
    // state.
    message.action?.let { onAction(it) }
    viewModel.onAction(message)
}
