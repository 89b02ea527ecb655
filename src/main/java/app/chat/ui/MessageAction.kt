package app.chat.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * isSelected (shown as an icon in the selection bar) and isDestructive (drawn in the error
 * colour) both default to false; onClick has no default.
 */
class MessageAction(
    val label: String,
    val icon: ImageVector,
    val isSelected: Boolean = false,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
    )
