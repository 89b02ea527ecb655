/*
 * Renders a policy page from a Koin-provided view model's state flow. A top bar shows the state's
 * title, and a horizontally padded column with a scrollbar holds the terms heading and body. An
 * error dialog appears whenever the state carries an error. Dismissing it calls clearError, and
 * the dialog disappears once the state emits again.
 */
package app.policies

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.components.TopBar
import app.desktop.scrollbarModifier
import app.dialog.ErrorDialog
import app.theme.Dimens
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.text.AppText
import com.selvario.components.text.AppText2
import n.bc
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PoliciesScreen(
    viewModel: PlayerState = koinViewModel(),
    goSystemBack: () -> Unit = {},
) {
    // Collection follows the lifecycle, and each new emission recomposes the whole screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the scroll position survives recomposition; the same state feeds
    // scrollbarModifier.
    val scrollState = rememberScrollState()
    val modifier = bc.c(
        Modifier.fillMaxWidth()
            .scrollbarModifier(
                scrollState = scrollState
            )
            .padding(horizontal = Dimens.dimen1)
    )

    // Only the Scaffold's top inner padding is applied to the column.
    Scaffold(

        topBar = {
            TopBar(
                title = state.title,
                goSystemBack = goSystemBack
            )
        }
    ) { innerPadding ->
        Column(
            modifier = modifier.padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(Dimens.dimen5),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Missing terms render as empty text rather than hiding the views.
            AppText.STextView(state.terms?.heading ?: "")
            AppText2.Body(text = state.terms?.body ?: "")
        }
        // The onDismiss lambda is remembered per view model so it keeps its identity across
        // recompositions.
        state.error?.let { error ->
            ErrorDialog(
                data = error,
                onDismiss = remember(viewModel) { { viewModel.clearError() } }
            )
        }
    }
}
