/*
 * Registers, in Koin, the view models of the payment screen and the three eSewa screens. Each one
 * gets the HttpClient registered under the primary client qualifier and its navigation route,
 * which is read from the SavedStateHandle.
 */
package app.payment

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import app.esewa.viewmodel.EsewaConfirmViewModel
import app.esewa.viewmodel.EsewaLoginViewModel
import app.esewa.viewmodel.EsewaViewModel
import com.selvario.home.navigation.EsewaConfirm
import com.selvario.home.navigation.EsewaLogin
import com.selvario.home.navigation.EsewaPaymentFlow
import com.selvario.home.navigation.Payment
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The payment screen's view model, for the item of its Payment route, and the eSewa flow's (need networkModule). */
val paymentModule = module {
    viewModel {
        // toRoute decodes the Payment route's arguments from the saved state. The item id, amount
        // and payment type passed on are the ones the screen was navigated with.
        val route = get<SavedStateHandle>().toRoute<Payment>()
        PaymentViewModel(get(primaryClientQualifier()), route.itemId, route.amount, route.paymentType)
    }
    // Each eSewa view model takes its whole decoded route object, not separate fields.
    viewModel { EsewaViewModel(get(primaryClientQualifier()), get<SavedStateHandle>().toRoute<EsewaPaymentFlow>()) }
    viewModel { EsewaLoginViewModel(get(primaryClientQualifier()), get<SavedStateHandle>().toRoute<EsewaLogin>()) }
    viewModel { EsewaConfirmViewModel(get(primaryClientQualifier()), get<SavedStateHandle>().toRoute<EsewaConfirm>()) }
}
