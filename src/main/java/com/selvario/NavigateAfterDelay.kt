package com.selvario

import androidx.navigation.NavController
import kotlinx.coroutines.yield

class NavigateAfterDelay(private val navigator: NavController, private val route: String) {
    suspend fun run() {
        yield()
        // Navigation happens only after yield() returns; cancellation before then skips it.
        navigator.navigate(route)
    }
}
