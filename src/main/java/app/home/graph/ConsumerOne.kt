package app.home.graph

import androidx.navigation.NavOptionsBuilder

// Callback that leaves the builder unchanged.
object ConsumerOne : (NavOptionsBuilder) -> Unit {

    /**
     * Keeps no state, so this one shared instance can serve every caller.
     */
    override fun invoke(builder: NavOptionsBuilder) {
    }
}
