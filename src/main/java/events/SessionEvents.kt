package events

/**
 * Tells the app that the server no longer accepts the session (it answered 401 to a request that
 * carried the token). App sets the listener; the network layer calls [onSessionExpired].
 */
object SessionEvents {

    interface Listener {
        fun onSessionExpired()
    }

    @Volatile
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun onSessionExpired() {
        listener?.onSessionExpired()
    }
}
