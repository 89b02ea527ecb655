/*
 * Binds one quality option to the selection callback, so invoking it with no arguments calls
 * onSelect(option).
 */
package app.videoviewer.components

import app.hls.QualityOption

internal class BoundInvokeAction(private val onSelect: (QualityOption) -> Unit, private val option: QualityOption) : Function0<Unit> {
    fun invokeCallback() {
        onSelect(option)
    }

    override operator fun invoke() {
        invokeCallback()
    }
}
