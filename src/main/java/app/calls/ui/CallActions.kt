package app.calls.ui

import com.selvario.calls.CallEvent

/**
 * The callbacks a call screen offers. Every action defaults to doing nothing.
 */
class CallActions(
    val mute: () -> Unit = {},
    val route: (CallEvent) -> Unit = {},
    val hangup: () -> Unit = {},
    val minimise: () -> Unit = {},
    val answer: (String, Boolean) -> Unit = { _, _ -> },
    val decline: (String) -> Unit = {},
    val message: () -> Unit = {},
    val close: () -> Unit = {},
)
