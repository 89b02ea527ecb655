package app.dashboard.component

/**
 * Wraps a two-string callback and passes both arguments through unchanged, in the same order.
 */
internal class PairForwarder(private val action: (String, String) -> Unit) :
    (String, String) -> Unit {
        override fun invoke(p1: String, p2: String) {
            action(p1, p2)
        }
    }
