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

/**
 * A selection-bar action as the office screens write it: [inMenu] puts it in the overflow menu,
 * otherwise it is one of the bar's icons.
 */
fun BarAction(
    label: String,
    icon: ImageVector,
    inMenu: Boolean = false,
    isDestructive: Boolean = false,
    onClick: () -> Unit,
): MessageAction = MessageAction(label, icon, isSelected = !inMenu, isDestructive = isDestructive, onClick = onClick)
