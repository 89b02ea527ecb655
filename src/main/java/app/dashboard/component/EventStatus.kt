package app.dashboard.component

/**
 * How a live test stands against the current time (LiveTestComponent).
 */
internal enum class EventStatus {
    Live,
    Upcoming,
    Over,
}
