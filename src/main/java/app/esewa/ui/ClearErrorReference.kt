/*
 * Adapts EsewaLoginViewModel.clearError into a no-argument function; invoking this object calls
 * clearError.
 */
package app.esewa.ui

import app.esewa.viewmodel.EsewaLoginViewModel

internal class ClearErrorReference(
    private val receiver: EsewaLoginViewModel
) : () -> Unit {

    fun clearError() {
        receiver.clearError()
    }

    override fun invoke() {
        clearError()
    }
}
