/*
 * Shows the create-password step, where the view model's UI state drives the password form, the
 * continue button and an error dialog. Each keystroke goes back through updateUserPassword, and
 * continue calls sendOtp. Navigation happens only when a Submitted event later arrives on the view
 * model's events flow, which hands six values to goOTPScreen.
 */
package auth.createpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.titletext.SubTitleText
import analytics.compose.TrackScreen
import app.dialog.ErrorDialog
import app.resources.Res
import app.resources.`continue`
import app.resources.createPassword
import app.resources.secureYourAccount
import app.resources.secureYourAccountDescription
import app.style.SizeTokens
import fI.CenterAlignedAppBar
import com.selvario.models.ScreenName
import auth.events.ChapterEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import eC.CreatePasswordForm

/**
 * goOTPScreen takes session id, full name, email, phone, an optional new password and the reset
 * flag, in that order, and does nothing by default; goSystemBack has no default and must be
 * supplied.
 */
@Composable
fun CreatePasswordScreen(
    viewModel: CreatePasswordViewModel = koinViewModel(),
    goOTPScreen: (String, String, String, String, String?, Boolean) -> Unit = { _, _, _, _, _, _ -> },
    goSystemBack: () -> Unit
) {

    TrackScreen(ScreenName.CREATE_PASSWORD)
    // Collection of the state flow is tied to the lifecycle, so updates stop while the screen is
    // not at least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves, not on every recomposition; events other than Submitted are dropped.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is ChapterEvent.Submitted -> {
                    // uiState is read through its State delegate here, so the email is the value
                    // current when the event arrives, not when collection started. The session is
                    // the one sendOtp got; the password goes on only for a reset.
                    goOTPScreen(
                        viewModel.sessionId(),
                        viewModel.fullName(),
                        uiState.email,
                        viewModel.phone(),
                        viewModel.newPassword(),
                        viewModel.isReset()
                    )
                }
                else -> Unit
            }
        }
    }

    // Built outside the Scaffold so the Column adds only the top inset; the bottom inset comes
    // from the trailing Spacer.
    val contentModifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(horizontal = SizeTokens.spacingLarge)
        .imePadding()

    Scaffold(topBar = { CenterAlignedAppBar(title = stringResource(Res.string.createPassword), navigationIcon = goSystemBack) }, content = { padding ->
        Column(
            modifier = contentModifier.padding(top = padding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(SizeTokens.itemSpacing),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SubTitleText(stringResource(Res.string.secureYourAccount), stringResource(Res.string.secureYourAccountDescription))
            // The password and both check flags are read from uiState, and each change is handed
            // to updateUserPassword rather than kept in this composable.
            CreatePasswordForm(
                isValidCharacterLength = uiState.isValidCharacterLength,
                isValidSpecialCharacter = uiState.isValidSpecialCharacter,
                password = uiState.password,
                onPasswordValueChange = { password -> viewModel.updateUserPassword(password) }
            )
            // Clicking only starts sendOtp; moving on waits for the Submitted event collected
            // above.
            SecondaryButton(
                text = stringResource(Res.string.`continue`),
                onClick = { viewModel.sendOtp() },
                enabled = uiState.isEnabled,
                isLoading = uiState.isLoading
            )
            // With no size of its own, the Spacer's height is the navigation bar inset plus bottom
            // spacing, letting the button scroll clear of the system bar.
            Spacer(Modifier.navigationBarsPadding().padding(bottom = SizeTokens.bottomSpacing))
        }

        uiState.error?.let { error -> ErrorDialog(error, { viewModel.dismissError() }) }
    })

}
