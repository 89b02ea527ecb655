/*
 * Shows the forgot-password form and passes each field edit to the view model, whose uiState
 * drives the fields, the continue button and an error dialog. Pressing continue only calls
 * validateAndReset. Navigation happens later, when the view model emits UiEvent.Submit on its
 * events flow, which the screen collects for as long as it stays composed.
 */
package forgotpassword

import analytics.compose.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.drawables.StringResources
import app.drawables.StringType
import app.theme.Dimens
import app.topbar.BackTopBar
import auth.forgotpassword.ForgotPasswordForm
import auth.signup.ContinueButton
import com.selvario.components.text.titletext.TitleText
import com.selvario.models.AnalyticsScreen
import auth.events.UiEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ForgotPasswordScreen(
    viewModel: ForgotPasswordViewModel = koinViewModel(),
    goCreatePasswordScreen: (String, String, String) -> Unit,
    goSystemBack: () -> Unit,
) {
    /// analytics...
    TrackScreen(AnalyticsScreen.FORGOT_PASSWORD)

    /// state...
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // Navigates on to the create-password screen once the view model emits a submit event
    LaunchedEffect(Unit) {
        // Reading the delegated state here gets its value at the moment the event arrives. The
        // trimmed phone number and email passed on are therefore the latest typed ones, not those
        // from the first composition. Events other than Submit are ignored.
        viewModel.events.collect { event ->
            when (event) {
                is UiEvent.Submit -> goCreatePasswordScreen(
                    "",
                    state.phoneNumber.trim(),
                    state.email.trim()
                )
                else -> {}
            }
        }
    }

    // imePadding sits inside the vertical scroll, so the keyboard inset adds scrollable space
    // below the content instead of cutting the form off.
    val modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(horizontal = Dimens.horizontalPadding)
        .imePadding()

    /// ui ...
    Scaffold(
        topBar = {
            BackTopBar(
                title = stringResource(StringResources.forgotPasswordQuestion(StringType)),
                onBack = goSystemBack,
            )
        }
    ) { paddingValues ->
        Column(
            modifier = modifier.padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(Dimens.dimen5),
            horizontalAlignment = Alignment.Start
        ) {
            /// title...
            TitleText(
                title = stringResource(StringResources.forgotPasswordTitleQuestion(StringType)),
            )

            ForgotPasswordForm(
                phoneNumberValueText = state.phoneNumber,
                emailValueText = state.email,
                onPhoneNumberValueChange = viewModel::updatePhoneNumber,
                onEmailValueChange = viewModel::updateEmail,
            )

            // A click does not navigate by itself. The screen moves on only through the Submit
            // event collected above, while the button's enabled and loading looks follow isEnabled
            // and isLoading from state.
            ContinueButton(
                isEnabled = state.isEnabled,
                isLoading = state.isLoading,
                onContinueClicked = viewModel::validateAndReset
            )

            // Only the Scaffold's top padding reaches the column, so this spacer keeps the last
            // content clear of the navigation bar.
            Spacer(Modifier.navigationBarsPadding().padding(bottom = Dimens.dimen6))
        }

        /// error...
        state.error?.let {
            // The dialog stays up while state.error is non-null, and dismissing it calls
            // resetForm.
            ErrorDialog(
                errorData = it,
                onDismiss = { viewModel.resetForm() }
            )
        }
    }
}
