package com.selvario

import X.DisposableEffectResult
import app.listeners.ListenerRegistry

class AppDisposable : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition and sets the registry's listener to null.
        ListenerRegistry.setListener(null)
    }
}
