/*
 * While either loading or refreshing is true, sets both flags to false, flagA through
 * setStateFlagOff and flagB through setStateFlagAlt; otherwise both are left alone.
 */
package app.videoviewer

private class ResetLoadingFlagsLambda(
    private val loading: Boolean, private val refreshing: Boolean,
    private val flagA: androidx.compose.runtime.MutableState<Boolean>?,
    private val flagB: androidx.compose.runtime.MutableState<Boolean>?
) {
    suspend fun launchResetFlags(scope: kotlinx.coroutines.CoroutineScope) {
        if (loading || refreshing) { setStateFlagOff(flagA, false); setStateFlagAlt(flagB, false) }
    }
}
