package app.dashboard.component

/**
 * Top-level private, so visible only inside this file.
 */
private enum class EventStatus {
    Live,
    Upcoming,
    Over,
}
