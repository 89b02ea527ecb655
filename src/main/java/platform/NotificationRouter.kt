package platform

import com.selvario.models.NotificationTarget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shows notifications in the app: the newest one stands in [current] until it is opened or
 * dismissed.
 */
object NotificationRouter {

    private val shown = MutableStateFlow<NotificationTarget?>(null)
    private val opened = MutableStateFlow<NotificationTarget?>(null)

    val current: StateFlow<NotificationTarget?> = shown.asStateFlow()

    /** The notification the user chose to open, until the host has navigated to it. */
    val toOpen: StateFlow<NotificationTarget?> = opened.asStateFlow()

    fun show(targets: List<NotificationTarget>, onShown: () -> Unit) {
        targets.lastOrNull()?.let { shown.value = it }
        onShown()
    }

    fun open(target: NotificationTarget) {
        shown.value = null
        opened.value = target
    }

    fun dismiss() {
        shown.value = null
    }

    fun consumeOpened() {
        opened.value = null
    }
}
