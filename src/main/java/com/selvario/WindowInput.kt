package com.selvario

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope

/** True while the main window's UI is disabled (a second screen keeps the app covered). */
@Volatile
private var uiDisabled = false

/** Told by the main window on every composition whether its UI is disabled. */
fun setUiDisabled(disabled: Boolean) {
    uiDisabled = disabled
}

/** While the UI is disabled the window's key filter swallows every key. */
fun blocksAllKeys(): Boolean = uiDisabled

/** The main window, whose text input decides whether the keys belong to a text field. */
internal fun keyboardState(): java.awt.Window? = mainWindow

/** True when a text field of [window] takes the keyboard; the page keys are then left to it. */
internal fun isKeyboardAllowed(window: java.awt.Window?): Boolean = hasInputMethodIssue(window)

/** The main window's own set-up: its diagnostics (creation, first frame, on-screen checks). */
@Composable
internal fun WindowSetup(scope: FrameWindowScope) {
    scope.WindowDiagnostics()
}

/** Makes [window] the app's main window; runs after every composition, as the window may change. */
@Composable
internal fun registerWindow(window: ComposeWindow) {
    SideEffect { mainWindow = window }
}
