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
import app.analytics.TrackScreen
import com.selvario.app.errordialog.ErrorDialog
import com.selvario.app.resources.Continue
import com.selvario.app.resources.CreatePassword
import com.selvario.app.resources.RegisterDetails
import com.selvario.app.resources.RegisterTitle
import app.resources.StringResources
import app.style.SizeTokens
import fI.CenterAlignedAppBar
import com.selvario.models.ScreenName
import events.ChapterEvent
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import eC.CreatePasswordForm

@Composable
fun CreatePasswordScreen(
    viewModel: CreatePasswordState = koinViewModel(),
    goOTPScreen: (String, String, String, String, String?, Boolean) -> Unit = { _, _, _, _, _, _ -> },
    goSystemBack: () -> Unit
) {

    TrackScreen(ScreenName.CREATE_PASSWORD)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()

    // Keyed on Unit, the collector starts once when the screen enters composition, is not
    // restarted on recomposition, and is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is ChapterEvent.Submitted -> {
                    // uiState is read through its State delegate here, so the email is the value
                    // current when the event arrives, not when collection started.
                    goOTPScreen(
                        viewModel.firstName(),
                        viewModel.lastName(),
                        uiState.email,
                        viewModel.phone(),
                        null,
                        viewModel.isValid()
                    )
                }
                else -> Unit
            }
        }
    }

    // The padding modifiers follow verticalScroll, so they apply inside the scrolled content and
    // scroll with it.
    val contentModifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(horizontal = SizeTokens.spacingLarge)
        .imePadding()

    Scaffold(topBar = { CenterAlignedAppBar(title = stringResource(StringResources.CreatePassword), navigationIcon = goSystemBack) }, content = { padding ->
        Column(
            modifier = contentModifier.padding(top = padding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(SizeTokens.itemSpacing),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SubTitleText(stringResource(StringResources.RegisterDetails), stringResource(StringResources.RegisterTitle))
            CreatePasswordForm(
                isError = uiState.isPasswordError,
                isValid = uiState.isPasswordValid,
                password = uiState.email,
                onPasswordChange = { password -> viewModel.updateUserPassword(password) }
            )
            SecondaryButton(
                text = stringResource(StringResources.Continue),
                onClick = { viewModel.sendOtp() },
                enabled = uiState.isEnabled,
                isLoading = uiState.isLoading
            )
            // Reserves navigation bar height plus bottom spacing so the button can scroll clear of
            // the system bar.
            Spacer(Modifier.navigationBarsPadding().padding(bottom = SizeTokens.bottomSpacing))
        }

        uiState.error?.let { error -> ErrorDialog(error, { viewModel.dismissError() }) }
    })

}
