/*
 * Renders the phone login screen in Compose from a LoginViewModel. A flow of dialog state supplies
 * the form fields, the continue button's enabled and loading flags and any error, while a separate
 * event flow triggers navigation. Edits go straight back to the view model's update methods, and
 * the continue button calls validateAndLogin, so the screen keeps no form state of its own. Where
 * back, sign-up, forgot-password and the main screen lead is left to the caller's lambdas.
 */
package auth.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics.compose.TrackScreen
import fI.CenterAlignedAppBar
import app.camera.CameraMonitorComposable
import auth.govexam.GovExamSourcesLinks
import auth.govexam.LoginForm
import app.dialog.ErrorDialog
import app.resources.Res
import app.resources.continue_button
import app.resources.login_with_phone_description
import app.resources.login_with_phone_title
import app.style.SizeTokens
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.SubTitleText
import com.selvario.models.AnalyticsScreen
import auth.events.ChapterEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * Every navigation lambda except goSystemBack defaults to a no-op, so a caller that omits one gets
 * a link that does nothing.
 */
@Composable
fun LoginWithPhoneScreen(
    viewModel: LoginViewModel = koinViewModel(),
    goForgotPasswordScreen: (String, String) -> Unit = { _, _ -> },
    goSignUpScreen: () -> Unit = {},
    goMainActivity: () -> Unit = {},
    goSystemBack: () -> Unit,
) {
    // Form state, collected with lifecycle awareness
    val dialogState = viewModel.dialogState().collectAsStateWithLifecycle()

    // Remembered so the scroll position survives recomposition instead of resetting on each state
    // change.
    val scrollState = rememberScrollState()

    // Screen tracking
    TrackScreen(AnalyticsScreen.LOGIN_WITH_PHONE)

    // One-shot navigations
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once and runs until the screen leaves composition.
        // Any event other than NavigateToMain is ignored.
        viewModel.events().collect { event ->
            if (event is ChapterEvent.NavigateToMain) goMainActivity()
        }
    }

    // Padding after verticalScroll sits inside the scrolled content, and imePadding, applied
    // innermost, adds the keyboard height below the content so the lower fields can scroll above
    // it.
    val contentModifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .padding(horizontal = SizeTokens.iconSize)
            .imePadding()

    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = stringResource(Res.string.login_with_phone_title),
                onBackPressed = goSystemBack,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = contentModifier
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(SizeTokens.cornerRadius),
            horizontalAlignment = Alignment.CenterHorizontally,

            ) {
            // Read once per run of the column's content, so the fields below see one consistent
            // snapshot.
            val state = dialogState.value


            SubTitleText(
                text = stringResource(Res.string.login_with_phone_description),
            )

            // The forgot-password lambda reads dialogState.value when clicked, not the captured
            // state, so it passes the phone number and email address current at that moment.
            LoginForm(
                emailValueText = state.emailAddress,
                phoneValueText = state.phoneNumber,
                passwordValueText = state.password,
                onPhoneValueChange = viewModel::updatePhoneNumber,
                onPasswordValueChange = viewModel::updatePassword,
                onEmailValueChange = viewModel::updateEmailAddress,
                shouldShowEmail = false,
                onForgotPasswordClicked = { goForgotPasswordScreen(dialogState.value.phoneNumber, dialogState.value.emailAddress) },
                goSignUpScreenButtonClicked = goSignUpScreen,
            )
            // The button's loading flag comes from the dialog state.
            ContinueButton(
                isEnabled = state.isContinueEnabled,
                isLoading = state.isLoading,
                onContinueClicked = viewModel::validateAndLogin,
            )

            // The 160 by 120 dp preview keeps a 4:3 ratio.
            CameraMonitorComposable(
                modifier = Modifier.padding(16.dp),
                previewSize = DpSize(160.dp, 120.dp),
            )

            // The disclaimer and the official links, opened in the browser.
            GovExamSourcesLinks(modifier = Modifier.padding(top = 8.dp))

            // Height is the navigation bar inset plus spacingLarge, so the last link can scroll
            // clear of the system bar.
            Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = SizeTokens.spacingLarge))
        }

        // The dialog stays up as long as the state's error is non-null; it closes only when a
        // later state after dismissError carries null.
        dialogState.value.error?.let { error ->
            ErrorDialog(error, {
                viewModel.dismissError()
            })
        }
    }
}

/**
 * The spacer stacks with the parent's spacedBy gap, so the space above the button is cornerRadius
 * twice, for example 8 dp plus 8 dp gives 16 dp.
 */
@Composable
private fun ContinueButton(
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onContinueClicked: () -> Unit,
) {
    Column {
        Spacer(modifier = Modifier.height(SizeTokens.cornerRadius))
        SecondaryButton(
            text = stringResource(Res.string.continue_button),
            onClick = onContinueClicked,
            enabled = isEnabled,
            isLoading = isLoading
        )
    }
}
