package app.chat.ui

import aG.e_2

/**
 * Highlighted and disabled both default to false; onClick has no default.
 */
class MessageAction(
    val label: String,
    val icon: e_2,
    val highlighted: Boolean = false,
    val disabled: Boolean = false,
    val onClick: () -> Unit,
    )
