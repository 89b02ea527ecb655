/*
 * Renders the sign-up step as a scrollable form for full name, phone number and email, driven by
 * SignUpViewModel's uiState, with a continue button and an error dialog. Field edits and the
 * continue tap go to the view model. Its event stream tells the screen when to move on, and the
 * screen then passes the trimmed field values to the caller's navigation callback. ContinueButton
 * is a small wrapper placed below the form.
 */
package auth.signup

import analytics.compose.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.drawables.Res
import app.drawables.continue_string
import app.drawables.register_title
import app.drawables.registration_form
import app.drawables.sign_up_title
import app.theme.Dimens
import app.topbar.BackTopBar
import signup.SignUpForm
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.TitleText
import com.selvario.models.AnalyticsScreen
import auth.events.UiEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun SignUpScreen(
    viewModel: SignUpViewModel = koinViewModel(),
    goCreatePasswordScreen: (String, String, String) -> Unit,
    goSystemBack: () -> Unit
) {
    TrackScreen(AnalyticsScreen.SIGN_UP)
    // Collection pauses while the lifecycle is below STARTED, so the screen keeps showing the last
    // value until it resumes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // Keyed on Unit, so the collector starts once when the screen enters composition and is not
    // restarted by recomposition. It is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.events.collect {
            when (it) {
                is UiEvent.NavigateToCreatePassword -> {
                    // uiState is a delegated local, so reading it here gets the state's value when
                    // the event arrives, not when the effect launched. Trimming keeps surrounding
                    // spaces from reaching the next screen. Every event other than
                    // NavigateToCreatePassword is ignored.
                    goCreatePasswordScreen(
                        uiState.fullName.trim(),
                        uiState.phoneNumber.trim(),
                        uiState.email.trim()
                    )
                }
                else -> {}
            }
        }
    }

    // Later extended with only the Scaffold's top inset. The bottom edge is handled by the closing
    // Spacer instead.
    val modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(horizontal = Dimens.horizontalPadding)
        .imePadding()

    Scaffold(
        topBar = {
            BackTopBar(
                title = stringResource(Res.string.sign_up_title),
                onBackClick = goSystemBack
            )
        },
    ) { paddingValues ->
        Column(
            modifier = modifier.padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(Dimens.dimen1Default),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TitleText(
                title = stringResource(Res.string.register_title),
                subtitle = stringResource(Res.string.registration_form)
            )

            val fullName = uiState.fullName
            val phoneNumber = uiState.phoneNumber
            val email = uiState.email
            // remember keyed on viewModel keeps the same lambda instances across recompositions,
            // so the form gets stable callbacks. They are rebuilt only if a different view model
            // is supplied.
            val onFullNameChanged = remember(viewModel) { { value: String -> viewModel.updateFullName(value) } }
            val onPhoneNumberChanged = remember(viewModel) { { value: String -> viewModel.updatePhoneNumber(value) } }
            val onEmailChanged = remember(viewModel) { { value: String -> viewModel.updateEmail(value) } }

            SignUpForm(
                fullNameValueText = fullName,
                phoneNumberValueText = phoneNumber,
                emailValueText = email,
                onFullNameValueChange = onFullNameChanged,
                onPhoneNumberValueChange = onPhoneNumberChanged,
                onEmailValueChange = onEmailChanged
            )

            val onSignUpClicked = remember(viewModel) { { viewModel.validateAndSignUp() } }

            // isEnabled and isLoading come straight from uiState, so the view model alone decides
            // when the button can be pressed or shows progress.
            ContinueButton(
                isEnabled = uiState.isEnabled,
                isLoading = uiState.isLoading,
                onContinueClicked = onSignUpClicked
            )

            // Gives the scrolled content room above the navigation bar, because the Column takes
            // only the Scaffold's top padding.
            Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = Dimens.dimen2Default))
        }

        // The dialog stays in composition for as long as uiState.error is non-null. Dismissing it
        // calls dismissError on the view model.
        uiState.error?.let { error ->
            val onDismiss = remember(viewModel) { { viewModel.dismissError() } }
            ErrorDialog(
                errorData = error,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * Puts a fixed gap above the button on top of any spacing from the parent. It gives the button a
 * literal content description that does not follow the locale.
 */
@Composable
fun ContinueButton(
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onContinueClicked: () -> Unit
) {
    Column {
        Spacer(modifier = Modifier.height(Dimens.dimen1Default))

        SecondaryButton(
            text = stringResource(Res.string.continue_string),
            onClick = onContinueClicked,
            isEnabled = isEnabled,
            isLoading = isLoading,
            contentDescription = "continue_button"
        )
    }
}
