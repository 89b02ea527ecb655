package diagnostics

/**
 * Sends exceptions that no code catches to the app's log, so a crash is on disk.
 */
object LogHooks {

    fun install() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, t ->
            AppLog.log("E", "Uncaught", "in thread ${thread.name}", t)
            AppLog.flush()
            previous?.uncaughtException(thread, t)
        }
    }
}
