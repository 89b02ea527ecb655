/*
 * Shows the eSewa log-in form for a pending payment and passes each session the view model emits
 * to the confirm callback. The fields and the loading flag come from uiState, and edits go
 * straight back to the view model. The login and error-dismiss clicks go through reference objects
 * remembered per view model. An error in uiState draws a dialog until it is dismissed.
 */
package app.esewa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.esewa.viewmodel.EsewaLoginViewModel
import app.topbar.BackTopBar
import com.selvario.components.button.SButton
import com.selvario.components.text.STextView
import com.selvario.home.navigation.EsewaConfirm
import org.koin.compose.viewmodel.koinViewModel

/**
 * The eSewa log-in between the splash and the confirm screen: the eSewa ID and password open a
 * session, whose confirm route goes to [goConfirmScreen]; [goSystemBack] cancels the payment.
 */
@Composable
fun EsewaLoginScreen(
    viewModel: EsewaLoginViewModel = koinViewModel(),
    goConfirmScreen: (EsewaConfirm) -> Unit = {},
    goSystemBack: () -> Unit = {},
) {
    // Collected with the lifecycle, so updates pause while the screen is not at least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so the collection starts once on entering composition and runs until the
    // screen leaves it. Each session emitted is passed to goConfirmScreen.
    LaunchedEffect(Unit) {
        viewModel.sessions.collect { goConfirmScreen(it) }
    }

    Scaffold(topBar = { BackTopBar(title = "", onBack = goSystemBack) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LoginScreenComposables.loginIconLambda()
            // The amount and the product name come from the view model's route, not from uiState.
            STextView(
                text = "Pay NPR ${viewModel.route.amount} for ${viewModel.route.productName}",
                style = MaterialTheme.typography.titleMedium,
            )
            OutlinedTextField(
                value = uiState.esewaId,
                onValueChange = viewModel::onEsewaIdChange,
                label = { Text("eSewa ID (mobile or email)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("esewaId"),
            )
            // The text is masked on screen and the password keyboard is requested; the view model
            // still receives the plain text.
            OutlinedTextField(
                value = uiState.password,
                onValueChange = viewModel::onPasswordChange,
                label = { Text("Password / MPIN") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth().testTag("esewaPassword"),
            )
            // Remembered per view model, so the click handler stays the same object across
            // recompositions.
            SButton(
                text = "Login",
                isLoading = uiState.isLoading,
                onClick = remember(viewModel) { LoginReference(viewModel) },
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                LoginScreenComposables.loginTextLambda()
                STextView(text = "Secured by eSewa", style = MaterialTheme.typography.labelSmall)
            }
        }
    }

    // Shown while uiState holds an error. Its dismiss handler is remembered per view model, like
    // the login handler.
    uiState.error?.let { error ->
        ErrorDialog(errorData = error, onDismiss = remember(viewModel) { ClearErrorReference(viewModel) })
    }
}
