package app.dashboard.component

/**
 * Passes a string and a nullable string straight through to the wrapped callback.
 */
internal class TwoStringForwarder(private val action: (String, String?) -> Unit) :
    (String, String?) -> Unit {
    override fun invoke(p1: String, p2: String?) {
        action(p1, p2)
    }
}
