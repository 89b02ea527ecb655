package policies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fI.CenterAlignedAppBar
import app.dialog.ErrorDialog
import app.style.SizeTokens
import com.selvario.components.text.MarkDownText
import com.selvario.components.text.STextView
import org.koin.compose.viewmodel.koinViewModel

/* ------------------------------------------------------------
 * File: PoliciesScreen.kt
 *
 * Type: Compose UI Screen
 *
 * Purpose:
 * Displays policy / terms content held by the view model.
 * It renders the `heading` and `body` fields using reusable
 * components.
 *
 * Key Responsibilities:
 * ✔ Render heading and markdown-formatted body text.
 * ✔ Display error dialogs when the state holds an error.
 *
 * Dependencies:
 * ✔ ForgotPasswordViewModel — Holds the policy UI state
 * ✔ MarkDownText — Displays markdown-formatted body content
 * ✔ ErrorDialog — Handles error UI state
 * ✔ STextView — Renders heading text
 * ------------------------------------------------------------ */
@Composable
fun PoliciesScreen(
    viewModel: ForgotPasswordViewModel = koinViewModel(),
    goSystemBack: () -> Unit = {},
) {
    // Collection follows the lifecycle and pauses while the screen is below STARTED. Each read of
    // uiState.value recomposes when the state changes.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Kept across recomposition and configuration changes, so the reader's place in long policy
    // text is not lost.
    val scrollState = rememberScrollState()

    // Scroll is applied before padding, so the horizontal padding sits inside the scrolled
    // content. The top inset is added later, inside the Scaffold body.
    val modifier =
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = SizeTokens.iconSize)
            .imePadding()

    // Until the terms load, heading and body show empty text. An error is drawn as a dialog over
    // the column, and Retry asks the view model to refresh.
    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = uiState.value.title,
                onLeftActionClick = goSystemBack,
            )
        },
    ) { innerPadding ->
        Column(
            modifier = modifier.padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(SizeTokens.cornerRadius),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            //renders the heading section of the policy using a shared STextView component.
            STextView.renderText(text = uiState.value.terms?.heading ?: "")

            //body section of the policy
            MarkDownText(md = uiState.value.terms?.body ?: "")
        }

        //manages the state of error dialog and if error occurs, then display it
        uiState.value.error?.let { error ->
            ErrorDialog(
                errorData = error,
                onDismiss = { viewModel.refresh() },
                buttonText = "Retry",
            )
        }
    }
}
