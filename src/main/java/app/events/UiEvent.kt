package app.events

/** One-off events a screen's view model sends to the screen. */
sealed interface UiEvent {
    /** The eSewa splash got the merchant's token: open the log-in with [params]. */
    data class NavigateToLogin(val params: Map<String, String>) : UiEvent
}
