package app.home.graph

import bw.OptionsBuilder

// Callback that leaves the builder unchanged.
object ConsumerOne : (OptionsBuilder) -> Unit {

    /**
     * Keeps no state, so this one shared instance can serve every caller.
     */
    override fun invoke(builder: OptionsBuilder) {
    }
}
