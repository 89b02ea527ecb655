/*
 * Suspending action that, when run, calls onLaunch on the held notification sheet.
 */
package app.home

import app.ui.notifications.NotificationSheet
import kotlinx.coroutines.CoroutineScope

class DismissActionCoroutine(private val sheet: NotificationSheet) {
    suspend fun runSuspend(scope: CoroutineScope) { sheet.onLaunch() }
}
