package com.selvario

import androidx.compose.runtime.MutableState

class RouteFlagUpdate(private val route: String?, private val flag: MutableState<Boolean>) {
    operator fun invoke() {
        // Example: "com.selvario.home.feed" sets true. A null route or other prefix leaves the
        // flag unchanged.
        if (route?.startsWith("com.selvario.home.") == true) flag.value = true
        else if (route?.startsWith("com.selvario.auth.") == true) flag.value = false
    }
}
