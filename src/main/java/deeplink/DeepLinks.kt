package deeplink

/**
 * Hands links opened from outside the app (the system, the command line) to the screen that can
 * navigate; a link that comes before any handler waits for the first one.
 */
object DeepLinks {

    private var handler: ((String) -> Unit)? = null
    private var pending: String? = null

    @Synchronized
    fun open(uri: String) {
        val current = handler
        if (current == null) pending = uri else current(uri)
    }

    @Synchronized
    fun setHandler(newHandler: (String) -> Unit) {
        handler = newHandler
        pending?.let {
            pending = null
            newHandler(it)
        }
    }

    @Synchronized
    fun clearHandler() {
        handler = null
    }
}
