/*
 * Wraps Compose's clickable so a tap runs onClick with no ripple or other press indication. The
 * interaction source is remembered inside composed, so each element that uses the modifier keeps
 * its own.
 */
package app.clickable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role

/**
 * The modifier is a plain parameter, not a receiver, so callers write sClickable(modifier) { ... }
 * and get the click behaviour chained after it.
 */
fun sClickable(
    modifier: Modifier,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = modifier.composed(
    inspectorInfo = debugInspectorInfo {
        // These entries only feed the layout inspector; they do not change click handling.
        name = "clickable"
        properties["enabled"] = enabled
        properties["onClickLabel"] = onClickLabel
        properties["role"] = role
        properties["onClick"] = onClick
    },
    factory = {
        val interactionSource = remember { MutableInteractionSource() }
        // Clickable without any visual indication
        Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClickLabel = onClickLabel,
            role = role,
            onClick = onClick
        )
    },
)
