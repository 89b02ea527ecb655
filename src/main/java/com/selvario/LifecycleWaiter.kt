package com.selvario

import app.status.StatusRefresher
import bq.i

class LifecycleWaiter(private val dispatcher: i, private val refresher: StatusRefresher) {
    suspend fun run() {
        val flow = dispatcher.b()
        iS.i.b(flow) { it.a(i.b.e) }
        // Refresh runs only after the call on the dispatcher's flow returns.
        refresher.refresh()
    }
}
