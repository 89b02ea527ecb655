/*
 * Builds the sign-up screen, which collects a full name, phone number and email and then moves on
 * to the password step. SignUpScreen reads the view model's state as lifecycle-aware Compose
 * state. It shares that state and the view model with signUpContent, which sends each field edit
 * back to the view model. Navigation does not happen on the button click. It happens only when the
 * view model emits a Submit event, and it uses whatever values the state holds at that moment.
 */
package auth.signup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.TrackScreen
import app.errordialog.ErrorDialog
import app.events.ChapterEvent
import app.resources.ResourceKeys
import app.resources.`continue`
import app.resources.registerDetails
import app.resources.registerTitle
import app.resources.registrationForm
import app.strings.stringResource
import app.style.SizeTokens
import fI.CenterAlignedAppBar
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.SubTitleText
import com.selvario.models.ScreenName
import org.koin.androidx.compose.koinViewModel
import signup.SignUpForm

@Composable
fun SignUpScreen(
    viewModel: SignInFormState = koinViewModel(),
    goCreatePasswordScreen: (fullName: String, phone: String, email: String) -> Unit,
    goSystemBack: () -> Unit
) {
    TrackScreen(screenName = ScreenName.SIGN_UP)

    val state = viewModel.state.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // On submit, hand the trimmed form values to the password step
    LaunchedEffect(Unit) {
        // The collector runs for as long as the effect stays in composition. Keying the effect on
        // Unit keeps recomposition from restarting it. Any event other than Submit is ignored.
        viewModel.events.collect { event ->
            if (event is ChapterEvent.Submit) {
                // This reads the state when the event arrives, not when the effect started, so
                // edits made after launch are the ones passed on.
                val s = state.value
                goCreatePasswordScreen(
                    s.fullName.trim(),
                    s.phoneNumber.trim(),
                    s.email.trim()
                )
            }
        }
    }

    // The modifier is built here and passed down to the content. Because verticalScroll comes
    // before padding, the horizontal padding scrolls with the content. imePadding then keeps the
    // fields above the keyboard.
    val contentModifier = Modifier
        .fillMaxWidth()
        .verticalScroll(scrollState)
        .padding(horizontal = SizeTokens.iconSize)
        .imePadding()

    Scaffold(
        topBar = { signUpTopBar(onBack = goSystemBack) },
        content = { padding -> signUpContent(contentModifier, viewModel, state, padding) }
    )
}

@Composable
private fun signUpTopBar(onBack: () -> Unit) {
    CenterAlignedAppBar(
        title = stringResource(ResourceKeys.registrationForm),
        onBack = onBack
    )
}

@Composable
private fun signUpContent(
    modifier: Modifier,
    viewModel: SignInFormState,
    state: State<ForgotPasswordViewModel>,
    padding: androidx.compose.foundation.layout.PaddingValues
) {
    // Only the Scaffold's top inset is applied. The bottom is handled by the navigation-bar spacer
    // at the end of the column.
    Column(
        modifier = modifier.padding(top = padding.calculateTopPadding()),
        verticalArrangement = Arrangement.spacedBy(SizeTokens.cornerRadius),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SubTitleText(
            text = stringResource(ResourceKeys.registerTitle),
            subtext = stringResource(ResourceKeys.registerDetails)
        )

        val s = state.value
        // Keying remember on the view model keeps the same function reference across
        // recompositions. A new reference is made only if the view model instance changes.
        val fullNameUpdater = remember(viewModel) { viewModel::updateFullName }
        val phoneNumberUpdater = remember(viewModel) { viewModel::updatePhoneNumber }
        val emailUpdater = remember(viewModel) { viewModel::updateEmail }

        SignUpForm(
            fullName = s.fullName,
            phone = s.phoneNumber,
            email = s.email,
            updateFullName = fullNameUpdater,
            updatePhoneNumber = phoneNumberUpdater,
            updateEmail = emailUpdater,
        )

        // The click only starts validateAndSignUp on the view model. Whether the screen moves on
        // depends on that method later emitting Submit.
        ContinueButton(
            isEnabled = s.isEnabled,
            isLoading = s.isLoading,
            onContinueClicked = remember(viewModel) { viewModel::validateAndSignUp }
        )

        Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = SizeTokens.spacingLarge))
    }

    // The dialog stays on screen while the state carries an error. Dismissing it asks the view
    // model to clear the error.
    state.value.error?.let { error ->
        ErrorDialog(
            error = error,
            onDismiss = { viewModel.dismissError() }
        )
    }
}

@Composable
fun ContinueButton(isEnabled: Boolean = true, isLoading: Boolean = false, onContinueClicked: () -> Unit) {
    Column {
        // This gap is added on top of any spacing the caller's layout puts around the button.
        Spacer(Modifier.height(SizeTokens.cornerRadius))
        SecondaryButton(
            text = stringResource(ResourceKeys.`continue`),
            testTag = "continue_button",
            isLoading = isLoading,
            isEnabled = isEnabled,
            onClick = onContinueClicked
        )
    }
}
