/*
 * Renders a password-creation screen whose state comes from a Koin-provided OtpState view model,
 * collected as a PlayerState. The public composable collects that state and listens for one-shot
 * events, and the private content composable draws the title, password field, continue button and
 * error dialog. Typed text goes to updateUserPassword and taps go to sendOtp. When the view model
 * emits NavigateToOtp, goOTPScreen receives the user's name, email, typed password and phone, a
 * null fifth argument, and the new-user flag.
 */
package createpassword

import analytics.compose.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.TitleText
import com.selvario.models.AnalyticsScreen
import app.dialog.ErrorDialog
import event.UiEvent
import n.bc
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import password.PasswordTextField
import resources.StringResources
import resources.continueString
import resources.createPassword
import resources.secureYourAccount
import resources.secureYourAccountDescription
import scrollbar.scrollbarModifier
import app.theme.Dimens
import topbar.ScreenTopBar

@Composable
fun CreatePasswordScreen(
    viewModel: OtpState = koinViewModel<OtpState>(),
    goOTPScreen: (String, String, String, String, String?, Boolean) -> Unit = { _, _, _, _, _, _ -> },
    goSystemBack: () -> Unit,
) {
    TrackScreen(AnalyticsScreen.CreatePassword)
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so the
    // state does not update while the screen is in the background.
    val state by viewModel.uiState().collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    // Opens the OTP screen when the view model signals it
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector starts and survives recompositions. Because state is a
        // delegated property, state.password() is read when the event arrives, which passes the
        // latest typed password rather than the value at launch. Events other than NavigateToOtp
        // are ignored.
        viewModel.uiEvents().collect { event ->
            when (event) {
                is UiEvent.NavigateToOtp -> {
                    goOTPScreen(
                        viewModel.userName(),
                        viewModel.userEmail(),
                        state.password(),
                        viewModel.userPhone(),
                        null,
                        viewModel.isNewUser()
                    )
                }
                else -> Unit
            }
        }
    }
    // Built once and handed to the content, so the scrollbar and horizontal padding wrap the whole
    // column.
    val modifier = bc.c(Modifier.fillMaxSize().scrollbarModifier(scrollState).padding(horizontal = Dimens.dimen1))
    Scaffold(
        topBar = {
            ScreenTopBar(stringResource(StringResources.createPassword), onBackClick = goSystemBack)
        },
        content = {
            CreatePasswordContent(
                modifier = modifier,
                viewModel = viewModel,
                state = state,
                paddingValues = it
            )
        }
    )
}

@Composable
private fun CreatePasswordContent(
    modifier: Modifier,
    viewModel: OtpState,
    state: PlayerState,
    paddingValues: PaddingValues,
) {
    // The Scaffold's top padding keeps the column below the top bar, and children are separated by
    // Dimens.dimen5.
    Column(
        modifier = modifier.padding(top = paddingValues.calculateTopPadding()),
        verticalArrangement = Arrangement.spacedBy(Dimens.dimen5),
        horizontalAlignment = Alignment.Start
    ) {
        TitleText(
            stringResource(StringResources.secureYourAccount),
            stringResource(StringResources.secureYourAccountDescription)
        )
        // The field is controlled: it shows state.password(), so a keystroke appears only after
        // updateUserPassword changes the view model state.
        PasswordTextField(
            enabled = state.isEnabled(),
            error = state.isError(),
            password = state.password(),
            passwordChanged = viewModel::updateUserPassword
        )
        // Loading and disabled flags come straight from state, so the view model alone decides
        // when sending is possible.
        SecondaryButton(
            label = stringResource(StringResources.continueString),
            isLoading = state.isLoading(),
            isDisabled = state.isContinueDisabled(),
            onClick = viewModel::sendOtp
        )
        // Adds Dimens.dimen4 of bottom padding below the button at the end of the scrolled
        // content.
        Spacer(modifier = bc.d(Modifier).padding(bottom = Dimens.dimen4))
    }
    // The dialog sits outside the Column and is shown whenever errorData is non-null. Dismissing
    // it forwards to dismissError.
    state.errorData()?.let { errorData ->
        ErrorDialog(
            errorData,
            { viewModel.dismissError() },
        )
    }
}
