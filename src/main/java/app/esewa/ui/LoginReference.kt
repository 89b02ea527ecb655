/*
 * Wraps EsewaLoginViewModel.login as a no-argument function; invoking this object calls login.
 */
package app.esewa.ui

import app.esewa.viewmodel.EsewaLoginViewModel

internal class LoginReference(
    private val receiver: EsewaLoginViewModel
) : () -> Unit {

    fun login() {
        receiver.login()
    }

    override fun invoke() {
        login()
    }
}
