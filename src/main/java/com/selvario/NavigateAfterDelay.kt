package com.selvario

import bw.N_2
import bw.U
import kotlinx.coroutines.bh

class NavigateAfterDelay(private val navigator: N_2, private val route: String) {
    suspend fun run() {
        bh.a()
        // Navigation happens only after bh.a() returns; cancellation before then skips it.
        navigator.a(U.a(route))
    }
}
