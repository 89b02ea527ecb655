package com.selvario

import androidx.compose.runtime.DisposableEffectResult
import events.SessionEvents

class AppDisposable : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition and sets the session listener to null.
        SessionEvents.setListener(null)
    }
}
