/*
 * Renders the phone-verification step of sign-in from the state that OtpViewModel exposes as
 * flows, and sends every user action back to the view model. The entered code, loading and
 * continue flags, and error data come from one form state, while support contacts, resend
 * availability and the countdown come from separate flows. A one-time collector on the view
 * model's events turns NavigateToMain into the goMainActivity callback. While the form state
 * carries error data, an error dialog is drawn over the form until clearError is called.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fI.CenterAlignedAppBar
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.SubTitleText
import com.selvario.models.Screen
import app.dialog.ErrorDialog
import auth.events.UiEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import resources.Res
import resources.`continue`
import resources.otp
import resources.verifyYourPhoneNumber
import resources.verifyYourPhoneNumberDescription
import app.style.SizeTokens
import app.auth.otp.OTPForm
import app.auth.otp.OtpSupportHint

@Composable
fun OTPScreen(
    viewModel: OtpViewModel = koinViewModel(),
    goMainActivity: () -> Unit = {},
    goSystemBack: () -> Unit
) {
    TrackScreen(Screen.OTP)
    // Each of these collections pauses while the lifecycle is below STARTED, so the values can be
    // stale until the screen is visible again.
    val formState by viewModel.uiState.collectAsStateWithLifecycle()
    val supportEmail by viewModel.supportEmail.collectAsStateWithLifecycle()
    val supportPhone by viewModel.supportPhone.collectAsStateWithLifecycle()
    val canResend by viewModel.canResend.collectAsStateWithLifecycle()
    val secondsLeft by viewModel.secondsLeft.collectAsStateWithLifecycle()

    val scrollState = rememberScrollState()

    // Keyed on Unit, so the event collection starts once when the screen enters composition and is
    // cancelled when it leaves, not on every recomposition; events other than NavigateToMain are
    // ignored.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is UiEvent.NavigateToMain -> goMainActivity()
                else -> { /* no-op */
                }
            }
        }
    }

    // Order matters: padding and imePadding sit inside verticalScroll, so the keyboard inset
    // becomes scrollable space and the button and hint can be scrolled above the keyboard.
    val contentModifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(
            horizontal = SizeTokens.iconSize
        )
        .imePadding()

    // Only the Scaffold's top inset is applied to the column; the error dialog sits outside the
    // Column, so it overlays the form rather than scrolling with it, and its onDismiss lambda is
    // remembered per view model.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = stringResource(Res.string.otp),
                onMenuClick = goSystemBack,
            )
        },
        content = { innerPadding ->
            Column(
                modifier = contentModifier.padding(
                    top = innerPadding.calculateTopPadding()
                ),
                verticalArrangement = Arrangement.spacedBy(SizeTokens.cornerRadius),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SubTitleText(
                    title = stringResource(
                        Res.string.verifyYourPhoneNumber
                    ),
                    subtitle = stringResource(
                        Res.string.verifyYourPhoneNumberDescription
                    )
                )

                // canResend is passed as isFinished, so the resend action is tied to the countdown
                // ending; the code length is fixed at 6 and the view model owns the entered value.
                OTPForm(
                    otpValue = formState.otp,
                    isFinished = canResend,
                    currentTime = secondsLeft,
                    onOTPValueChange = viewModel::updateOtp,
                    otpCount = 6,
                    onResendClicked = viewModel::resendOtp
                )

                // Loading and enabled flags both come from the form state, so the view model alone
                // decides when register can be tapped.
                SecondaryButton(
                    text = stringResource(Res.string.`continue`),
                    showLoading = formState.isLoading,
                    isEnabled = formState.isContinueEnabled,
                    onClick = viewModel::register
                )

                OtpSupportHint(
                    supportEmail = supportEmail,
                    supportPhone = supportPhone,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            formState.errorData?.let { errorData ->
                ErrorDialog(
                    errorData = errorData,
                    onDismiss = remember(viewModel) { { viewModel.clearError() } }
                )
            }
        }
    )
}
