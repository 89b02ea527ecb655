package app.browser

import bw.N_2
import iS.O_2

/** Holds the navigation controller state; it starts out as null. */
object NavigationStateHolder {
    /**
     * The nullable N_2? type means readers must handle null at any time.
     */
    val navigationState = O_2.a<N_2?>(null)
}
