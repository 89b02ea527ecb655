package lifecycle

import androidx.lifecycle.LifecycleOwner

/** The lifecycle of the app's window, for code outside composition. */
object AppLifecycle {

    @Volatile
    var owner: LifecycleOwner? = null
        private set

    fun attach(owner: LifecycleOwner) {
        this.owner = owner
    }
}
