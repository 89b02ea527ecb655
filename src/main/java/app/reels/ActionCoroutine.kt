/*
 * Requests focus through the FocusRequester when enabled, dropping any exception the request
 * throws.
 */
package app.reels

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ActionCoroutine(
    enabled: Boolean,
    action: FocusRequester,
) {
    if (!enabled) return
    runCatching { action.requestFocus() }
}
