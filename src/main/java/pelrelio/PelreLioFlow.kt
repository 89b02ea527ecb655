package pelrelio

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import app.esewa.ui.EsewaConfirmScreen
import app.esewa.ui.EsewaLoginScreen
import app.esewa.ui.EsewaSplashScreen
import com.selvario.home.navigation.EsewaConfirm
import com.selvario.home.navigation.EsewaLogin
import com.selvario.home.navigation.EsewaPaymentFlow
import com.selvario.home.navigation.HomeRoute2

// Stores a failed payment result for the payment screen under the flow and leaves the whole eSewa
// graph.
private fun finishEsewaPayment(navController: NavController, referenceId: String = "Cancelled by user")
{
    // These keys match the ones onSave writes on the confirm screen, so a cancel reports the same
    // shape as a payment; amount and date stay null. The payment screen's entry is the previous
    // one: graph entries are skipped.
    navController.previousBackStackEntry?.savedStateHandle?.apply {
        set("esewaSuccess", false)
        set("esewaReferenceId", referenceId)
        set("esewaAmount", null)
        set("esewaDate", null)
    }
    // inclusive = true also removes HomeRoute2, the graph root, so every eSewa screen leaves the
    // back stack in one step.
    navController.popBackStack<HomeRoute2>(inclusive = true)
}

fun NavGraphBuilder.esewaPaymentGraph(navController: NavController)
{
    // The flow runs splash, then login, then confirm, under the HomeRoute2 graph.
    navigation<HomeRoute2>(
        startDestination = EsewaPaymentFlow::class,
    ) {
        composable<EsewaPaymentFlow> {
            EsewaSplashScreen(
                goLoginScreen = { merchantAuthToken, amount, productName, productId, callbackUrl, environment, thumbnailUrl ->
                    navController.navigate(
                        EsewaLogin(
                            merchantAuthToken,
                            amount,
                            productName,
                            productId,
                            callbackUrl,
                            environment,
                            thumbnailUrl
                        )
                    ) {
                        // The splash is removed so that Back from login skips it.
                        popUpTo<EsewaPaymentFlow> { inclusive = true }
                    }
                },
                goSystemBack = {
                    finishEsewaPayment(navController)
                }
            )
        }

        composable<EsewaLogin> {
            EsewaLoginScreen(
                goConfirmScreen = { confirm ->
                    navController.navigate(confirm) {
                        // The login is removed once confirmed so that Back from confirm never
                        // reopens it.
                        popUpTo<EsewaLogin> { inclusive = true }
                    }
                },
                goSystemBack = {
                    finishEsewaPayment(navController)
                }
            )
        }

        composable<EsewaConfirm> {
            // Success and failure both write the same four keys before the whole graph is popped;
            // on failure the reference id carries the reason.
            EsewaConfirmScreen(
                goSystemBack = { success, productsBundle, _, invoiceNo ->
                    navController.previousBackStackEntry?.savedStateHandle?.apply {
                        set("esewaSuccess", success)
                        set("esewaReferenceId", invoiceNo)
                        set("esewaAmount", if (success) productsBundle else null)
                        set("esewaDate", null)
                    }
                    navController.popBackStack<HomeRoute2>(inclusive = true)
                }
            )
        }
    }
}
