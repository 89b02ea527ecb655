package app.update

/**
 * Update check used for the in-app update prompt.
 *
 * Always reports that no update is available.
 */
suspend fun isUpdateAvailable(): Boolean {
    // Hard-coded false; being suspend, it can only run inside a coroutine.
    return false
}
