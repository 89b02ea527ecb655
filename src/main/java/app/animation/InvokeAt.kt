package app.animation

import app.platform.PlayerConfig
import app.platform.SettingsPage
import az.e_2
import k.T_2
import Z.aB

/**
 * Gesture callback: toggles the controls when enabled and closes the settings page.
 */
suspend fun invokeAt(
    gestures: T_2,
    point: e_2,
    config: PlayerConfig,
    toggleState: aB<Boolean>,
    pageState: aB<SettingsPage>,
) {
    if (config.isDoubleTapEnabled) {
        toggleState.value = toggleState.value.not()
    }
    // Runs even when double tap is disabled, closing any open settings page.
    pageState.value = SettingsPage.NONE
}
