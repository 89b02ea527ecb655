package app.home.graph

import bw.OptionsBuilder

// Callback that leaves the builder unchanged.
object ConsumerTwo : (OptionsBuilder) -> Unit {

    /**
     * Same empty body as ConsumerOne, but a distinct object, so the two never compare equal.
     */
    override fun invoke(builder: OptionsBuilder) {
    }
}
