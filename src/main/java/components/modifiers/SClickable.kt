/*
 * Builds a tap handler through composed, whose block runs in composition for each modified
 * element, so remember can hold state there while the function stays a plain Modifier extension.
 */
package components.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role

/**
 * Shared clickable modifier with its own remembered InteractionSource
 * and no indication, so no ripple is shown.
 */
public fun Modifier.sClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        // These entries appear in the layout inspector; debugInspectorInfo builds them only while
        // inspector info is enabled.
        name = "clickable"
        properties["enabled"] = enabled
        properties["onClickLabel"] = onClickLabel
        properties["role"] = role
        properties["onClick"] = onClick
    }
) {
    // Same source across recompositions of this element.
    val interactionSource = remember { MutableInteractionSource() }
    Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick
    )
}
