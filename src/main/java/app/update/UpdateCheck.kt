package app.update

/**
 * Suspending update check that always reports no update available.
 */
internal suspend fun isUpdateAvailable(): Boolean = false
