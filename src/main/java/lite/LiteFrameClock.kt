package lite

/** The motion scale the window system runs under: animations end at once in lite mode. */
typealias LiteFrameClock = app.progress.ShadowElevation
