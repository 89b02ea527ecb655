/*
 * Waits for the Lifecycle to reach RESUMED, then refreshes the status once.
 */
package com.selvario

import androidx.lifecycle.Lifecycle
import app.status.StatusRefresher
import kotlinx.coroutines.flow.first

class LifecycleWaiter(private val dispatcher: Lifecycle, private val refresher: StatusRefresher) {
    suspend fun run() {
        val flow = dispatcher.currentStateFlow
        // Returns at once when the state is already RESUMED; if the wait is cancelled, the refresh
        // never runs.
        flow.first { it.isAtLeast(Lifecycle.State.RESUMED) }
        refresher.refresh()
    }
}
