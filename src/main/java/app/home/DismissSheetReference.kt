/*
 * Holds a notification sheet and forwards dismissSheet calls to it.
 */
package app.home

import app.ui.notifications.NotificationSheet

class DismissSheetReference(private val receiver: NotificationSheet) {
    fun dismissSheet() { receiver.dismissSheet() }
}
