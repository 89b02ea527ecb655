package app.payment

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import com.selvario.home.navigation.Payment
import network.primaryClientQualifier
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The payment screen's view model, for the item of its Payment route (needs networkModule). */
val paymentModule = module {
    viewModel {
        val route = get<SavedStateHandle>().toRoute<Payment>()
        PaymentViewModel(get(primaryClientQualifier()), route.itemId, route.amount, route.paymentType)
    }
}
