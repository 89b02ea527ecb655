package com.selvario.widgets

/**
 * Refreshes the app's home-screen widgets when the user reaches the sign-in screens, so they stop
 * showing the signed-out account's content. Desktop systems have no home-screen widgets for this
 * app, so here there is nothing to refresh.
 */
class WidgetLoader {
    suspend fun load() = Unit
}
