package app.notifications

import com.selvario.models.NotificationItem
import com.selvario.models.NotificationTarget
import platform.NotificationRouter

/** Shows one notification in the app's banner, the one every other notification uses. */
class NotificationPresenter {
    fun show(item: NotificationItem) {
        NotificationRouter.show(listOf(NotificationTarget(type = "notification", id = item.id, title = item.title))) {}
    }
}
