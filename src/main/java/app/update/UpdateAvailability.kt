package app.update

/**
 * The platform's own updater, which the update prompt tries before opening the download page.
 */
object UpdateAvailability {
    /**
     * Whether the platform started an update by itself. A desktop build has no store updater, so
     * this is false and the prompt opens the release's URL.
     */
    suspend fun isUpdateAvailable(): Boolean = false
}
