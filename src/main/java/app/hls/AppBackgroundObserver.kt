package app.hls

/** Desktop stub: background and foreground changes are not observed. */
class AppBackgroundObserver {
    /**
     * The callback is never stored, so it is never invoked here.
     */
    fun setOnChange(cb: (Boolean) -> Unit) { /* no-op */ }
    fun release() { /* no-op */ }
}
