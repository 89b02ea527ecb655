/*
 * Builds the eSewa payment graph of three screens (splash, login and confirm), registered inside a
 * nested block tied to CorrectionForm and EsewaPaymentFlow. Control moves forward from splash to
 * login to confirm, and each step carries the payment fields as route arguments. Every exit writes
 * the same four keys through navController.k()?.m() and then calls
 * navController.a(CorrectionForm::class, true). These exits are a cancel on splash, a cancel on
 * login, or a result from confirm, so the caller reads one result shape for every outcome.
 */
package esewa.navigation

import bw.J_2
import bw.K_2
import bw.P_2
import bw.y
import bx.j_2
import com.selvario.home.navigation.CorrectionForm
import com.selvario.home.navigation.EsewaConfirm
import com.selvario.home.navigation.EsewaLogin
import com.selvario.home.navigation.EsewaPaymentFlow
import app.esewa.ui.EsewaConfirmScreen
import app.esewa.ui.EsewaLoginScreen
import app.esewa.ui.EsewaSplashScreen

fun esewaPaymentGraph(
    graphBuilder: J_2,
    navController: y
) {
    K_2.a(graphBuilder, CorrectionForm::class, EsewaPaymentFlow::class, emptyMap()) {
        registerEsewaScreens(this, navController)
    }
}

private fun saveEsewaResult(navController: y, reason: String = "Cancelled by user") {
    navController.k()?.m()?.apply {
        a<Boolean>("esewaSuccess", false)
        a<String>("esewaReferenceId", reason) // 这里存错误原因
        a<String?>("esewaAmount", null)
        a<String?>("esewaDate", null)
    }
    navController.a(CorrectionForm::class, true)
}

private fun registerEsewaScreens(navHost: J_2, navController: y) {
    // Pops the back stack up to and including the payment flow entry
    fun registerPaymentFlowCallback(routeBuilder: P_2) {
        routeBuilder.a(EsewaPaymentFlow::class) { a(true) }
    }

    // Pops the back stack up to and including the login entry
    fun registerLoginCallback(routeBuilder: P_2) {
        routeBuilder.a(EsewaLogin::class) { a(true) }
    }

    fun navigateToEsewaLogin(
        merchantId: String,
        merchantSecret: String,
        price: String,
        product: String,
        productId: String,
        productUniqueId: String,
        callBackUrl: String,
    ) {
        navController.a(EsewaLogin(merchantId, merchantSecret, price, product, productId, productUniqueId, callBackUrl)) {
            registerPaymentFlowCallback(this)
        }
    }

    fun cancelEsewaFlow() {
        saveEsewaResult(navController)
    }

    fun navigateToEsewaConfirm(
        merchantId: String,
        price: String,
        product: String,
        productId: String,
        productUniqueId: String,
        sessionToken: String?,
    ) {
        navController.a(EsewaConfirm(merchantId, price, product, productId, productUniqueId, sessionToken)) {
            registerLoginCallback(this)
        }
    }

    fun cancelEsewaLogin() {
        saveEsewaResult(navController)
    }

    // Here esewaReferenceId holds the payment reference rather than a reason text, and any of the
    // four values may be null.
    fun finishEsewaPayment(success: Boolean, referenceId: String?, amount: String?, date: String?) {
        navController.k()?.m()?.apply {
            a<Boolean>("esewaSuccess", success)
            a<String?>("esewaReferenceId", referenceId)
            a<String?>("esewaAmount", amount)
            a<String?>("esewaDate", date)
        }
        navController.a(CorrectionForm::class, true)
    }

    // 注册 Splash Screen
    j_2.a(navHost, EsewaPaymentFlow::class, emptyMap(), emptyList(), null, null, null, null, null) {
        // These function references must match the callback parameter lists that each screen
        // declares.
        EsewaSplashScreen(onNavigateToLogin = ::navigateToEsewaLogin, onCancel = ::cancelEsewaFlow)
    }

    // 注册 Login Screen
    j_2.a(navHost, EsewaLogin::class, emptyMap(), emptyList(), null, null, null, null, null) {
        EsewaLoginScreen(onNavigateToConfirm = ::navigateToEsewaConfirm, onCancel = ::cancelEsewaLogin)
    }

    // 注册 Confirm Screen
    j_2.a(navHost, EsewaConfirm::class, emptyMap(), emptyList(), null, null, null, null, null) {
        EsewaConfirmScreen(onResult = ::finishEsewaPayment)
    }
}
