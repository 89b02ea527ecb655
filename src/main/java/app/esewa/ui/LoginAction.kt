/*
 * Exposes only logging in, delegating straight to the login view model.
 */
package app.esewa.ui

import payment.EsewaLoginViewModel

class LoginAction(
    private val viewModel: EsewaLoginViewModel
) {
    fun login() = viewModel.login()
}
