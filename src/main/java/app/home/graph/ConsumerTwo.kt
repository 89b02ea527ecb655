package app.home.graph

import androidx.navigation.NavOptionsBuilder

// Callback that leaves the builder unchanged.
object ConsumerTwo : (NavOptionsBuilder) -> Unit {

    /**
     * Same empty body as ConsumerOne, but a distinct object, so the two never compare equal.
     */
    override fun invoke(builder: NavOptionsBuilder) {
    }
}
