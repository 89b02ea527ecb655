package app.player2

/**
 * No-op background observer: the callback is never invoked on this platform.
 */
class AppBackgroundObserver {

    /**
     * The callback is discarded; callers receive no state changes.
     */
    fun setListener(callback: (Boolean) -> Unit) {}

    /**
     * Nothing to release, since no callback is stored.
     */
    fun clear() {}
}
