/*
 * Renders the phone login form and connects it to LoginWithPhoneViewModel. Data flows one way: the
 * view model's state and loading flows drive the fields, button, progress indicator and error
 * dialog. User edits and the continue tap go back through view model methods. A LoginEvent.Done
 * from the view model's event stream is the only thing that calls goMainActivity.
 */
package app.auth.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics.compose.TrackScreen
import app.auth.components.LoginFields
import app.auth.components.LoginProgress
import app.dialog.ErrorDialog
import app.drawables.StringResources
import app.event.LoginEvent
import app.logo.LoginLogo
import app.modifier.scrollbarPadding
import app.theme.Dimens
import app.topbar.HeaderBar
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.TitleText
import com.selvario.models.AnalyticsScreen
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LoginWithPhoneScreen(
    viewModel: LoginWithPhoneViewModel = koinViewModel(),
    goForgotPasswordScreen: (String) -> Unit = {},
    goSignUpScreen: () -> Unit = {},
    goMainActivity: () -> Unit = {},
    goSystemBack: () -> Unit
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Loading comes from its own flow. It controls only the progress indicator below the logo; the
    // button's spinner uses state.isLoading instead.
    val loadingState by viewModel.loading.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    TrackScreen(AnalyticsScreen.LOGIN_WITH_PHONE)

    // Leave for the main screen once the view model reports a finished login.
    LaunchedEffect(Unit) {
        // Because the key is Unit, this collection starts once when the screen enters composition
        // and suspends until it leaves. Any event other than Done is ignored.
        viewModel.events().collect { event ->
            if (event is LoginEvent.Done) {
                goMainActivity()
            }
        }
    }

    // Modifier order matters here. The Column appends the scaffold's top padding and then
    // verticalScroll after these, so the scrolling content sits inside the horizontal and keyboard
    // insets.
    val customPadding = Modifier.fillMaxWidth()
        .scrollbarPadding(scrollState)
        .padding(horizontal = Dimens.dimen2)
        .imePadding()

    Scaffold(
        topBar = {
            HeaderBar(
                title = stringResource(StringResources.loginWithPhone),
                onBackClick = goSystemBack
            )
        },
        content = { padding ->
            Column(
                modifier = customPadding.padding(top = padding.calculateTopPadding())
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(Dimens.dimen5),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TitleText(text = stringResource(StringResources.loginTitle))

                LoginFields(
                    phoneNumber = state.phoneNumber,
                    emailAddress = state.emailAddress,
                    password = state.password,
                    onPasswordChanged = viewModel::updatePassword,
                    onPhoneChanged = viewModel::updatePhoneNumber,
                    onEmailChanged = viewModel::updateEmailAddress,
                    onForgotPassword = { goForgotPasswordScreen(state.phoneNumber) },
                    sigInRequested = goSignUpScreen,
                    isOperating = false
                )

                // The button's enabled flag and in-button spinner both come from state. A tap
                // calls validateAndLogin, and the outcome returns through state or a Done event.
                ContinueButton(
                    isEnabled = state.isContinueEnabled,
                    isLoading = state.isLoading,
                    onContinueClicked = viewModel::validateAndLogin
                )

                LoginLogo(
                    modifier = Modifier.padding(16.dp),
                    size = DpSize(160.dp, 120.dp)
                )

                if (loadingState) {
                    LoginProgress(
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }

                // This trailing spacer takes navigation-bar height plus extra padding, so the last
                // items can scroll clear of the system bar.
                Spacer(
                    modifier = Modifier.navigationBarsPadding().padding(
                        bottom = Dimens.dimen6
                    )
                )
            }

            state.errorData?.let { errorData ->
                ErrorDialog(
                    errorData = errorData,
                    onDismissRequest = { viewModel.dismissError() }
                )
            }
        },
    )
}

/**
 * The spacer adds to the parent Column's dimen5 spacing, so the gap above the button is larger
 * than the gaps between the other items.
 */
@Composable
private fun ContinueButton(
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onContinueClicked: () -> Unit,
) {
    Column {
        Spacer(modifier = Modifier.height(Dimens.dimen5))

        SecondaryButton(
            text = stringResource(StringResources.continueString),
            isLoading = isLoading,
            isEnabled = isEnabled,
            onClick = onContinueClicked
        )
    }
}
