/*
 * Renders the forgot-password screen: the view model's state feeds a form and a continue button,
 * and edits and the continue click go back to the view model. A one-shot effect collects the view
 * model's events. On success it navigates to the password-creation screen with the email and phone
 * read from the state at that moment. When the state holds an error, a dialog is shown, and
 * dismissing it calls the view model's navigateBack.
 */
package forgotpassword

import app.analytics.TrackScreen
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import fI.CenterAlignedAppBar
import button.continueButton
import com.selvario.components.text.titletext.SubTitleText
import com.selvario.models.ScreenName
import errordialog.ErrorDialog
import event.UiEvent
import app.auth.forgotpassword.ForgotPasswordForm
import org.koin.compose.viewmodel.koinViewModel
import resources.stringResource
import strings.Res
import strings.forgot_password
import strings.forgot_password_title
import app.style.SizeTokens

@Composable
fun ForgotPasswordScreen(
    viewModel: ForgotPasswordViewModel = koinViewModel(),
    goCreatePasswordScreen: (String, String, String) -> Unit,
    goSystemBack: () -> Unit
) {
    TrackScreen(ScreenName.FORGOT_PASSWORD)
    // Lifecycle-aware collection pauses while the screen is below the started state, so state
    // changes in the background do not recompose it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    // Keying on Unit starts the collector once when the screen enters composition and keeps it
    // across recompositions, so each emitted event navigates only once.
    LaunchedEffect(Unit) {
        viewModel.events.collect {
            // The first argument is always an empty string, and email and phone are trimmed so
            // stray spaces the user typed are not passed on.
            when (it) {
                is UiEvent.Success ->
                    goCreatePasswordScreen(
                        "",
                        state.email.trim(),
                        state.phone.trim()
                    )
            }
        }
    }
    // Scroll comes before the horizontal padding, so the padding sits inside the scrolled content,
    // and imePadding lifts the fields above the keyboard.
    val contentModifier = Modifier
        .fillMaxWidth()
        .verticalScroll(scrollState)
        .padding(horizontal = SizeTokens.spacingIcon)
        .imePadding()
    // Only the scaffold's top inset is applied here; the bottom is handled by the trailing spacer.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                stringResource(Res.string.forgot_password),
                onBack = goSystemBack
            )
        },
        content = { padding ->
            Column(
                modifier = contentModifier
                    .padding(top = padding.calculateTopPadding()),
                verticalArrangement = Arrangement.spacedBy(SizeTokens.spacingMedium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SubTitleText(text = stringResource(Res.string.forgot_password_title))
                ForgotPasswordForm(
                    email = state.email,
                    phoneNumber = state.phone,
                    onEmailChange = viewModel::updateEmail,
                    onPhoneChange = viewModel::updatePhoneNumber
                )
                // Tapping runs validateAndReset, and success arrives later as an event rather than
                // as a return value.
                continueButton(
                    enabled = state.canContinue,
                    isLoading = state.isLoading,
                    onClick = viewModel::validateAndReset
                )
                // This spacer adds the navigation-bar inset plus a margin, so the button can
                // scroll clear of the system bar.
                Spacer(
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = SizeTokens.spacingLarge)
                )
            }
            state.error?.let {
                ErrorDialog(
                    errorData = it,
                    onDismiss = { viewModel.navigateBack() }
                )
            }
        }
    )
}
