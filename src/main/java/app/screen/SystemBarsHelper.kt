package app.screen

/**
 * Desktop system bars helper.
 * Not applicable on desktop - does nothing.
 */
object SystemBarsHelper {

    /**
     * Both methods ignore their flag and have no effect here.
     */
    fun hideSystemBars(useLightContent: Boolean) {
        // No-op on desktop
    }

    fun showSystemBars(useLightContent: Boolean) {
        // No-op on desktop
    }
}
