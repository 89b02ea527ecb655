package app.home.graph

import androidx.compose.animation.AnimatedContentScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import com.selvario.home.navigation.EsewaPaymentFlow
import app.navigation.NavRouter
import app.payment.PaymentScreen
import testreturn.TestReturnScreen

// Route content of the home navigation graph and the navigation callbacks it hands to each screen.
object HomeNavigationGraph {
    /**
     * openHomeScreen and goBackHome (both now in HomeNavigationGraph.kt), returnToHome and exitToHome all delegate to popIfCompleted. Each
     * screen callback has its own function, so changing one affects only that screen.
     */
    private fun returnToHome(navController: NavController) {
        popIfCompleted(navController)
    }

    private fun navigateToEsewaPayment(
        navController: NavController,
        scheduleId: String,
        categoryId: String,
        autoOpen: Boolean,
        testName: String,
        price: String,
        grade: String,
        paperCode: String,
        examType: String
    ) {
        // Named arguments keep the eight values in place. Seven of them are Strings, so a
        // positional swap would still compile.
        NavRouter.navigate(
            navController,
            EsewaPaymentFlow(
                scheduleId = scheduleId,
                categoryId = categoryId,
                autoOpen = autoOpen,
                testName = testName,
                price = price,
                grade = grade,
                paperCode = paperCode,
                examType = examType
            )
        )
    }

    private fun handlePaymentResult(navController: NavController, success: Boolean) {
        // Store payment result in the previous back stack entry
        val prevEntry = navController.previousBackStackEntry
        // The previous entry is looked up before popIfCompleted runs, so the result lands on the
        // screen under this one at call time. If there is no previous entry, nothing is written
        // but the pop still happens.
        prevEntry?.savedStateHandle?.set("paymentResult", success)
        popIfCompleted(navController)
    }

    private fun closePaymentResult(navController: NavController) {
        popIfCompleted(navController)
    }
    @Composable
    private fun composeReturnRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        TestReturnScreen(
            onSubmitSuccess = {
                returnToHome(navController)
            }
        )
    }

    @Composable
    private fun composePaymentResultRoute(
        navController: NavController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Read the esewa result from the current entry's saved state
        val esewaSuccess  = navController.currentBackStackEntry?.savedStateHandle?.get<Boolean>("esewaSuccess")
        val esewaRefId    = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaReferenceId")
        val esewaAmount   = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaAmount")
        val esewaDate     = navController.currentBackStackEntry?.savedStateHandle?.get<String>("esewaDate")
        // Each esewa value may be null independently, and PaymentScreen receives them as read.
        PaymentScreen(
            esewaSuccess = esewaSuccess,
            esewaReferenceId = esewaRefId,
            esewaAmount = esewaAmount,
            esewaDate = esewaDate,
            onNavigateToEsewaPayment = { scheduleId, categoryId, autoOpen, testName, price, grade, paperCode, examType ->
                navigateToEsewaPayment(navController, scheduleId, categoryId, autoOpen, testName, price, grade, paperCode, examType)
            },
            onNavigateToPaymentResult = { success ->
                handlePaymentResult(navController, success)
            }
        )
    }
}
