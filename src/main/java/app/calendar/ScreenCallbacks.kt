package app.calendar

/**
 * Holds a screen's two navigation callbacks: `back` and `go`.
 */
class ScreenCallbacks(
    val back: () -> Unit,
    val go: (section: String, mode: String?) -> Unit,
)
