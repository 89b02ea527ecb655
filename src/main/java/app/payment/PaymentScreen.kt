/*
 * Renders the payment screen and connects a PaymentViewModel's state and one-shot events to eSewa
 * and in-app purchase flows, phone actions and URL opening. uiState decides which body is shown
 * (spinner, error state or gateway content) and which overlays appear. viewModel.events is
 * collected once, and its Action events either set local order state or launch something directly.
 * A non-null razorpayOrder or manualOrder composes the matching transaction composable, and its
 * first callback clears the order and reports the result back to the view model. Back from the
 * system, the top bar or the verification dialog passes isPaymentSuccessful to goSystemBack.
 */
package app.payment

import app.analytics.TrackScreenView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import com.selvario.models.ApplePurchaseRequest
import com.selvario.models.EsewaPaymentRequest
import com.selvario.models.ScreenName
import app.payment.components.ManualPaymentSheet
import app.payment.components.EmptyPaymentState
import app.payment.components.PaymentContent
import app.payment.components.VerificationDialog
import app.topbar.AppTopBar
import events.ActionType
import events.AppEvent
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import payment.TransactionAppleIAP
import payment.TransactionESewa
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import phone.PhoneLauncher
import resources.Res
import resources.payment_title
import loading.LoadingIndicator

/**
 * goEsewaPayment receives its eight values in this order: merchantId, secretKey, isProduction,
 * amount, productName, productId, callbackUrl, url. They are built from event params below.
 */
@OptIn(ExperimentalTime::class)
@Composable
fun PaymentScreen(
    viewModel: PaymentViewModel = koinViewModel(),
    esewaResult: Boolean? = null,
    esewaReferenceId: String? = null,
    esewaAmount: String? = null,
    esewaDate: String? = null,
    goEsewaPayment: (String, String, Boolean, String, String, String, String, String) -> Unit =
        { _, _, _, _, _, _, _, _ -> },
    goSystemBack: (Boolean) -> Unit = {}
) {
    TrackScreenView(ScreenName.PAYMENT)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val navigationState = rememberNavigationEventState(currentInfo = NavigationEventInfo.None)
    // A pending eSewa order. While it is non-null, TransactionESewa is composed below, and its
    // callback sets this back to null.
    var razorpayOrder: EsewaPaymentRequest? by remember { mutableStateOf(null) }
    // A pending in-app purchase order. While it is non-null, TransactionAppleIAP is composed
    // below.
    var manualOrder: ApplePurchaseRequest? by remember { mutableStateOf(null) }

    // The lambda reads uiState only when back completes, so it passes the current
    // isPaymentSuccessful.
    NavigationBackHandler(
        state = navigationState,
        isBackEnabled = true,
        onBackCompleted = { goSystemBack(uiState.isPaymentSuccessful) }
    )

    // The eSewa result arrives through the screen arguments; on failure the reference id carries the message.
    LaunchedEffect(esewaResult, esewaReferenceId) {
        when (esewaResult) {
            true -> {
                if (!esewaReferenceId.isNullOrEmpty()) {
                    // Verification is skipped for a null or empty reference id. A missing amount
                    // becomes "0" and a missing date becomes an empty string.
                    viewModel.verifyEsewaPayment(esewaReferenceId, esewaAmount ?: "0", esewaDate ?: "")
                }
            }

            false -> {
                val message = esewaReferenceId ?: "Cancelled by user"
                // A null reference id falls back to the cancel text and is then ignored, so a user
                // cancel shows no failure. Any other text is reported as the failure message.
                if (message != "Cancelled by user") {
                    viewModel.onEsewaPaymentFailed(message)
                }
            }

            null -> {}
        }
    }

    // Keyed on Unit, so collection starts once and lasts as long as the screen stays composed.
    // Events that are not Action are ignored.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            if (event is AppEvent.Action) {
                val params = event.params
                when (event.type) {
                    ActionType.OPEN_ESEWA_SHEET -> {
                        // This timestamp becomes createdAt, which keys the transaction block
                        // below. Each new event therefore gets a fresh handled flag.
                        val millis = Clock.System.now().toEpochMilliseconds()
                        razorpayOrder = EsewaPaymentRequest(
                            millis,
                            params["merchantId"] ?: "",
                            params["secretKey"] ?: "",
                            params["amount"] ?: "0",
                            params["productName"] ?: "",
                            params["productId"] ?: "",
                            params["callbackUrl"] ?: ""
                        )
                    }

                    ActionType.START_ESEWA_PAYMENT -> {
                        // toBooleanStrictOrNull accepts only exactly "true" or "false". For
                        // example, "TRUE" or a missing value both become false.
                        goEsewaPayment(
                            params["merchantId"] ?: "",
                            params["secretKey"] ?: "",
                            params["isProduction"]?.toBooleanStrictOrNull() ?: false,
                            params["amount"] ?: "0",
                            params["productName"] ?: "",
                            params["productId"] ?: "",
                            params["callbackUrl"] ?: "",
                            params["url"] ?: ""
                        )
                    }

                    ActionType.START_APPLE_PURCHASE -> {
                        // Like the eSewa order, the timestamp keys the purchase block, so a
                        // repeated purchase event restarts the flow.
                        manualOrder = ApplePurchaseRequest(
                            Clock.System.now().toEpochMilliseconds(),
                            params["purchaseOrderId"] ?: "",
                            params["appleProductId"] ?: ""
                        )
                    }

                    ActionType.SEND_SMS -> {
                        // A missing phone number or message is passed on as an empty string.
                        PhoneLauncher.sendSms(
                            params["phoneNumber"] ?: "",
                            params["message"] ?: ""
                        )
                    }

                    ActionType.CALL_PHONE -> {
                        PhoneLauncher.dial(params["phoneNumber"] ?: "")
                    }

                    else -> {}
                }
            }
        }
    }

    Scaffold(
        topBar = {
            val title = stringResource(Res.string.payment_title)
            AppTopBar(
                title = title,
                onBackClick = { goSystemBack(uiState.isPaymentSuccessful) }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding())
        ) {
            // The spinner shows only while loading with no gateways yet, so a reload with gateways
            // present keeps the content on screen. This check comes before the error check.
            if (uiState.isLoading && uiState.gateways.isNullOrEmpty()) {
                LoadingIndicator(Modifier.align(Alignment.Center))
            } else if (uiState.error != null) {
                // The error state's action calls getPaymentGateways again, which serves as a
                // retry.
                EmptyPaymentState(viewModel::getPaymentGateways, uiState.error)
            } else {
                PaymentContent(
                    uiState = uiState,
                    onGatewayClicked = viewModel::onGatewayClicked,
                    onManualChannelClicked = viewModel::openManualChannel
                )
            }
        }
    }

    razorpayOrder?.let { order ->
        key(order.createdAt) {
            // handled is remembered per createdAt key, so it starts false for every new order.
            var handled by remember { mutableStateOf(false) }
            if (!handled) {
                // The third argument is true unless merchantId equals one fixed constant.
                // productId is passed in two argument positions.
                TransactionESewa(
                    order.merchantId,
                    order.secretKey,
                    order.merchantId != "JB0BBQ4aD0UqIThFJwAKBgAXEUkEGQUBBAwdOgABHD4DChwUAB0R",
                    order.amount,
                    order.productName,
                    order.productId,
                    order.productId,
                    order.callbackUrl
                ) { success: Boolean, refId: String, amount: String?, date: String? ->
                    // Only the first result of this request is handled.
                    if (handled) return@TransactionESewa
                    // Setting handled stops TransactionESewa from being composed on the next pass.
                    handled = true
                    // Clearing the order removes the whole keyed block, so a later
                    // OPEN_ESEWA_SHEET event starts a new one.
                    razorpayOrder = null
                    if (success) {
                        // The result is verified the same way as an eSewa result that arrives
                        // through the screen arguments.
                        viewModel.verifyEsewaPayment(refId, amount ?: "0", date ?: "")
                    } else {
                        // On failure, refId is forwarded as the failure message.
                        viewModel.onEsewaPaymentFailed(refId)
                    }
                }
            }
        }
    }

    manualOrder?.let { order ->
        key(order.createdAt) {
            var handled by remember { mutableStateOf(false) }
            if (!handled) {
                // The middle callback value is ignored. Only transactionId and failureReason are
                // used.
                TransactionAppleIAP(order.appleProductId) { success: Boolean, transactionId: String?, _: String?, failureReason: String? ->
                    if (handled) return@TransactionAppleIAP
                    handled = true
                    manualOrder = null
                    // A success without a transactionId falls through to the failure branch. There
                    // it does nothing unless a non-cancel failureReason is present.
                    if (success && transactionId != null) {
                        viewModel.verifyApplePurchase(order.purchaseOrderId, transactionId)
                    } else if (failureReason != null && failureReason != "Cancelled by user") {
                        viewModel.onApplePurchaseFailed(failureReason)
                    }
                }
            }
        }
    }

    // The handler is read during composition because the effect below cannot read
    // CompositionLocals.
    val uriHandler = LocalUriHandler.current
    // Keyed on pendingUrlKey rather than the URL, so the same URL opens again whenever the key
    // changes.
    LaunchedEffect(uiState.pendingUrlKey) {
        val url = uiState.pendingUrl
        if (url != null) {
            // Any exception from openUri is swallowed, and onUrlOpened is still called.
            runCatching { uriHandler.openUri(url) }
            viewModel.onUrlOpened()
        }
    }

    if (uiState.isWaitingForRazorpay) {
        // onDismissRequest is empty, so outside taps and back do not close this dialog. Only
        // Cancel calls stopWaitingForRazorpay.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = viewModel::stopWaitingForRazorpay) {
                    Text("Cancel")
                }
            },
            title = { Text("Waiting for payment") },
            text = { Text("Please complete the payment to continue.") }
        )
    }

    // The dialog shows while verifying, after success, or whenever there is a message. A null
    // message is displayed as "Payment Success".
    if (uiState.isVerifying || uiState.isPaymentSuccessful || uiState.verificationMessage != null) {
        // The first action leaves the screen with the success flag read at click time. The second
        // action only tells the view model the dialog was dismissed.
        VerificationDialog(
            uiState.isVerifying,
            uiState.isPaymentSuccessful,
            uiState.verificationMessage ?: "Payment Success",
            { goSystemBack(uiState.isPaymentSuccessful) },
            viewModel::onVerificationDialogDismissed
        )
    }

    // The condition checks selectedManualChannel for null before it is passed with !! below.
    if (uiState.isManualSheetVisible && uiState.selectedManualChannel != null) {
        // Submission forwards the channel id, transaction id, remarks and screenshot unchanged to
        // submitManualPayment.
        ManualPaymentSheet(
            uiState.selectedManualChannel!!,
            uiState.isSubmittingManualPayment,
            uiState.manualPaymentError,
            uiState.isManualPaymentSubmitted,
            { channelId, transactionId, remarks, screenshot ->
                viewModel.submitManualPayment(channelId, transactionId, remarks, screenshot)
            },
            viewModel::onManualSubmissionSuccessDismissed,
            viewModel::closeManualPaymentSheet
        )
    }
}
