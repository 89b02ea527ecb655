/*
 * Shows payment gateways and drives the payment flows that start from them: eSewa in-app, eSewa
 * through an external handler, Apple in-app purchase, SMS sending and manual payment. The view
 * model's state is rendered, and its one-off events are turned into local pending requests or
 * direct calls. Each pending request composes a transaction launcher, which clears the request
 * when its callback fires and reports the outcome back to the view model. eSewa results arriving
 * through the screen's parameters go to the same view-model handlers as in-app results.
 */
package payment2

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import app.components.progress.LoadingComponent
import app.components.sms.SmsSender
import app.components.topbar.BackTopBar
import app.events.ChapterEvent
import app.events.ChapterEventKind
import app.payment.components.EmptyPaymentStateView
import app.payment.components.ManualPaymentSheet
import app.payment.components.PaymentContent
import app.payment.components.VerificationDialog
import app.resources.StringResources
import app.resources.selectPaymentMethod
import com.selvario.models.EsewaRequest
import com.selvario.models.PurchaseRequest
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import payment.TransactionAppleIAP
import payment.TransactionESewa
import kotlin.time.Clock

/**
 * The esewa parameters carry the outcome of a payment finished outside this screen; goSystemBack
 * is given whether the payment succeeded, so the caller can act on it.
 */
@Composable
fun PaymentScreen(
    viewModel: PaymentViewModel = koinViewModel(),
    esewaResult: Boolean?        = null,
    esewaReferenceId: String?    = null,
    esewaAmount: String?         = null,
    esewaDate:   String?         = null,
    goEsewaPayment: (
        merchantId: String,
        secretKey: String,
        isProduction: Boolean,
        amount: String,
        productName: String,
        productId: String,
        callbackUrl: String,
        url: String
    ) -> Unit = { _, _, _, _, _, _, _, _ -> },
    goSystemBack: (Boolean) -> Unit = { }
) {
    // Collection pauses while the lifecycle is below its active state, so the UI never reads state
    // while stopped.
    val payment by viewModel.state.collectAsStateWithLifecycle()
    val navigationEventState = rememberNavigationEventState(NavigationEventInfo.None)

    // Pending requests, set by the event collector below and cleared by the launcher callbacks;
    // while one is non-null, its launcher stays in composition.
    var esewaToProcess    by remember { mutableStateOf<EsewaRequest?>(null) }
    var purchaseToProcess by remember { mutableStateOf<PurchaseRequest?>(null) }

    // Back is always intercepted and gives the caller the current success flag, as the top bar's
    // back button does.
    NavigationBackHandler(navigationEventState, true, onBackCompleted = {
        goSystemBack(payment.isSuccessful)
    })

    // This re-runs only when the result or the reference id changes, so a new amount or date alone
    // does not trigger it again.
    LaunchedEffect(esewaResult, esewaReferenceId) {
        when {
            esewaResult == true && !esewaReferenceId.isNullOrEmpty() -> {
                viewModel.handleEsewa(
                    esewaReferenceId,
                    esewaAmount ?: "0",
                    esewaDate   ?: ""
                )
            }

            // Only propagate failures that are NOT the user cancelling.
            esewaResult == false -> {
                val reason = esewaReferenceId ?: "Cancelled by user"
                // A failed result with a null reference id falls back to the cancel text and is
                // dropped; for example, (false, "E42") reports "E42", but (false, null) reports
                // nothing.
                if (reason != "Cancelled by user") {
                    viewModel.onEsewaFailed(reason)
                }
            }
        }
    }

    // Keyed on Unit, the collector starts once and lives as long as the screen is composed; events
    // sent while it is not running are not seen here.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            if (event is ChapterEvent.Payload) {
                when (event.kind) {
                    ChapterEventKind.ESEWA_TRANSACTION -> {
                        // The clock-based id becomes the key of the launcher block, so each new
                        // request gets a fresh isSubmitting guard. Missing fields default to empty
                        // strings, and a missing amount defaults to "0".
                        esewaToProcess = EsewaRequest(
                            id           = Clock.System.now().toEpochMilliseconds(),
                            merchantId   = event.data["merchantId"] ?: "",
                            secretKey    = event.data["secretKey"]  ?: "",
                            amount       = event.data["amount"]     ?: "0",
                            productName  = event.data["productName"] ?: "",
                            productId    = event.data["productId"]  ?: "",
                            callbackUrl  = event.data["callbackUrl"] ?: ""
                        )
                    }

                    ChapterEventKind.ESEWA_EXTERNAL -> {
                        // isProduction is true only for the exact text "true"; "TRUE", "yes" or a
                        // missing value all give false.
                        goEsewaPayment(
                            event.data["merchantId"] ?: "",
                            event.data["secretKey"] ?: "",
                            event.data["isProduction"]?.toBooleanStrictOrNull() ?: false,
                            event.data["amount"] ?: "0",
                            event.data["productName"] ?: "",
                            event.data["productId"] ?: "",
                            event.data["callbackUrl"] ?: "",
                            event.data["url"] ?: ""
                        )
                    }

                    ChapterEventKind.APPLE_PURCHASE -> {
                        purchaseToProcess = PurchaseRequest(
                            id              = Clock.System.now().toEpochMilliseconds(),
                            purchaseOrderId = event.data["purchaseOrderId"] ?: "",
                            appleProductId  = event.data["appleProductId"]  ?: ""
                        )
                    }

                    // Missing number or message is sent as an empty string rather than being
                    // skipped.
                    ChapterEventKind.SEND_SMS -> {
                        val number = event.data["phoneNumber"] ?: ""
                        val message = event.data["message"] ?: ""
                        SmsSender.send(number, message)
                    }

                    ChapterEventKind.SMS_TO_NUMBER -> {
                        val phoneNumber = event.data["phoneNumber"] ?: ""
                        SmsSender.send(phoneNumber)
                    }

                    else -> {}
                }
            }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar(
                stringResource(StringResources.selectPaymentMethod),
                onBackClick = { goSystemBack(payment.isSuccessful) }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding())
        ) {
            when {
                // The spinner shows only during a load with no gateways yet, so a reload keeps the
                // existing list visible. Loading is checked before the error, so an error shows
                // once loading ends or once gateways exist.
                payment.isLoading && payment.gateways.isNullOrEmpty() -> {
                    LoadingComponent(modifier = Modifier.align(Alignment.Center))
                }

                payment.errorData != null -> {
                    EmptyPaymentStateView(
                        onRetry = { viewModel.getPaymentGateways() },
                        errorData = payment.errorData
                    )
                }

                else -> {
                    PaymentContent(
                        state = payment,
                        onClick = viewModel::onGatewayClicked,
                        onManualGatewayClick = viewModel::openManualChannel
                    )
                }
            }
        }
    }

    // ── eSewa transaction launcher ────────────────────────────────────────────
    esewaToProcess?.let { req ->
        key(req.id) {
            // Guard: the result of a request is handled only once
            var isSubmitting by remember { mutableStateOf(false) }
            // Once the callback sets the flag, the launcher leaves composition and is not started
            // again for the same request.
            if (!isSubmitting) {
                TransactionESewa.eSewaTransaction(
                    req.merchantId,
                    req.secretKey,
                    req.merchantId != "JB0BBQ4aD0UqIThFJwAKBgAXEUkEGQUBBAwdOgABHD4DChwUAB0R",
                    req.amount,
                    req.productName,
                    req.productId,
                    req.productId,
                    req.callbackUrl,
                ) { isSuccess, refId, amount, date ->
                    if (isSubmitting) return@eSewaTransaction
                    // The flag is set before the request is cleared, so a second callback for this
                    // request returns early; clearing the request removes the whole keyed block.
                    isSubmitting = true
                    esewaToProcess = null
                    if (isSuccess) {
                        viewModel.handleEsewa(refId, amount ?: "0", date ?: "")
                    } else {
                        // A failed eSewa launcher result is always reported here, even where the
                        // same failure arriving through the parameters would be dropped.
                        viewModel.onEsewaFailed(refId)
                    }
                }
            }
        }
    }

    // ── Apple IAP transaction launcher ────────────────────────────────────────
    purchaseToProcess?.let { req ->
        key(req.id) {
            var isSubmitting by remember { mutableStateOf(false) }
            if (!isSubmitting) {
                // The callback's third value is ignored; only success, transaction id and message
                // are used.
                TransactionAppleIAP.appleIapTransaction(req.appleProductId) { isSuccess, transactionId, _, message ->
                    if (isSubmitting) return@appleIapTransaction
                    isSubmitting = true
                    purchaseToProcess = null
                    // Success counts only with a transaction id; a success without one falls
                    // through to the message check below.
                    if (isSuccess && transactionId != null) {
                        viewModel.onPurchaseSuccess(
                            orderId = req.purchaseOrderId,
                            transactionId = transactionId
                        )
                    } else if (message != null && message != "Cancelled by user") {
                        // Cancellation and a null message are not reported, so the screen goes
                        // back to idle without an error.
                        viewModel.onPurchaseFailed(message)
                    }
                }
            }
        }
    }

    // Any of the three flags opens the dialog; when there is no success message, the fallback text
    // is shown.
    if (payment.isVerified || payment.isSuccessful || payment.successMessage != null) {
        // Dismissing leaves the screen with the success flag, while retry only tells the view
        // model the dialog was dismissed.
        VerificationDialog(
            payment.isVerified,
            payment.isSuccessful,
            payment.successMessage ?: "Payment Success",
            onDismissRequest = {
                goSystemBack(payment.isSuccessful)
            },
            onRetry = { viewModel.onVerificationDialogDismissed() }
        )
    }

    // The sheet needs both a selected manual channel and the visible flag; a channel alone does
    // not show it.
    payment.manualChannel?.let { manualChannel ->
        if (payment.isManualVisible) {
            ManualPaymentSheet(
                manualChannel,
                payment.manualSubmitting,
                payment.manualMessage,
                payment.manualCompleted,
                {
                    // The sheet's form values, including the attached bytes, are passed on to the
                    // view model unchanged.
                    amount,
                    senderName,
                    transactionId,
                    bytes ->
                    viewModel.submitManualPayment(
                        amount,
                        senderName,
                        transactionId,
                        bytes
                    )
                },
                viewModel::onManualSubmissionSuccessDismissed,
                viewModel::closeManualPaymentSheet,
                onCapturePayment = {
                    text,
                    reference,
                    onVerified ->
                    viewModel.startPaymentVerification(
                        text,
                        reference,
                        onVerified
                    )
                }
            )
        }
    }
}
