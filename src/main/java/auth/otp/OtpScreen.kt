/*
 * Shows the phone-number OTP verification screen, reading state flows from the injected view model
 * and sending user input back to it. A state object drives the code form, the continue button and
 * the error dialog. Two hint flows feed the support text. A separate one-off event stream triggers
 * navigation to the main screen when a Success event arrives. The screen recomposes whenever any
 * collected flow emits.
 */
package auth.otp

import analytics.compose.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.theme.Dimens
import app.topbar.TopBar
import auth.otp.ui.OtpForm
import auth.otp.ui.SupportHint
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.TitleText
import com.selvario.models.AnalyticsScreen
import events.UiEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import resources.Res
import resources.continueString
import resources.otp
import resources.verifyYourPhoneNumber
import resources.verifyYourPhoneNumberDescription

/**
 * Callers may leave out the view model, which Koin then resolves, and the main-screen callback,
 * which does nothing by default; only the back callback is required.
 */
@Composable
fun OTPScreen(viewModel: HomeState = koinViewModel(), goMainActivity: () -> Unit = {}, goSystemBack: () -> Unit) {

    TrackScreen(AnalyticsScreen.OTP)

    // Lifecycle-aware collection stops reading these flows while the screen is below the started
    // state, so no updates are handled in the background.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val otpState = viewModel.otpHint.collectAsStateWithLifecycle()
    val timerState = viewModel.timerHint.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // Keyed on Unit, this collector starts once when the screen enters composition and is not
    // restarted on recomposition; every event other than Success is ignored.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is UiEvent.Success -> goMainActivity()
                else -> {}
            }
        }
    }

    // The column takes only the top inset from the scaffold padding, and its imePadding comes
    // after the scroll modifier.
    Scaffold(
        topBar = {
            TopBar(
                title = stringResource(Res.string.otp),
                onBackClick = goSystemBack,
            )
        }
    ) { paddingValue ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = Dimens.Dimen1)
                .imePadding()
                .padding(top = paddingValue.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(Dimens.Dimen5),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TitleText(
                title = stringResource(Res.string.verifyYourPhoneNumber),
                subtitle = stringResource(Res.string.verifyYourPhoneNumberDescription)
            )

            // The code length is fixed at six here, and the timer is read straight from the view
            // model instead of from collected state.
            OtpForm(
                otp = uiState.value.otp,
                enabled = uiState.value.otpEnabled,
                timer = viewModel.timer,
                onOtpChange = viewModel::updateOtp,
                otpLength = 6,
                onResend = viewModel::resendOtp
            )

            SecondaryButton(
                text = stringResource(Res.string.continueString),
                enabled = uiState.value.buttonEnabled,
                loading = uiState.value.isLoading,
                onClick = viewModel::register
            )

            // This hint gets extra top spacing on top of the column's own spacing.
            SupportHint(otpState.value, timerState.value, modifier = Modifier.padding(top = 8.dp))
        }

        // The dialog stays on screen while error is non-null; dismissing it calls the view model,
        // and the dialog disappears only once uiState emits without an error.
        uiState.value.error?.let {
            ErrorDialog(it, onDismiss = {
                viewModel.dismissError()
            })
        }
    }
}
