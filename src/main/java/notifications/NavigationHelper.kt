package notifications

import androidx.lifecycle.LifecycleOwner
import com.selvario.models.NotificationTarget

/**
 * Keeps notifications that arrived before the app could show them, until the first status is
 * known and App hands them to the router.
 */
class NavigationHelper private constructor() {

    private val pending = ArrayList<NotificationTarget>()
    private var owner: LifecycleOwner? = null

    fun attach(owner: LifecycleOwner) {
        this.owner = owner
    }

    /** Takes the queued notifications; the queue is empty afterwards. */
    @Synchronized
    fun pendingNotifications(): List<NotificationTarget> = pending.toList().also { pending.clear() }

    companion object {
        private val instance = NavigationHelper()

        fun getInstance(): NavigationHelper = instance
    }
}
