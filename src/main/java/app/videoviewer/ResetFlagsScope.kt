/*
 * When primary or secondary is true, sets both the dismissed and loading states to false; when
 * both are false, neither state changes.
 */
package app.videoviewer

import X.aA

class ResetFlagsScope(
    private val primary: Boolean,
    private val secondary: Boolean,
    private val dismissedState: aA<Boolean>,
    private val loadingState: aA<Boolean>
) {
    fun reset() {
        if (primary || secondary) {
            setDismissed(dismissedState, false)
            setLoading(loadingState, false)
        }
    }
}
