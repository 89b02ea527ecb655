/*
 * Shows the profile form and binds it to EditProfileViewModel. State flows down from uiState into
 * four text fields, and each change goes straight back through the matching setter, so the view
 * model holds the only copy of the text. Confirm, Cancel and the app bar's back all go through the
 * view model. This screen calls onNavigateBack only when the view model emits ClosedEvent, which
 * it collects for as long as it is shown. A spinner covers the form while loading or saving, and
 * an error in the state shows as a dialog until clearError removes it.
 */
package editprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import com.selvario.components.edittext.SEditText
import events.ChapterEvent
import fI.CenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The edit-profile form: name, address, city and country, each field passed to its setter as
 * typed, with Confirm (save) and Cancel. The view model's ClosedEvent (saved or cancelled) calls
 * [onNavigateBack].
 */
@Composable
fun EditProfileScreen(
    viewModel: EditProfileViewModel = koinViewModel(),
    onNavigateBack: () -> Unit = {},
) {
    // Collected with the lifecycle, so state updates are taken only while the screen is at least
    // started, and each new EditProfileUiState recomposes the form.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model, so the collector starts once and restarts only if a different view
    // model is passed. The events come from a Channel, so each ClosedEvent reaches one collector
    // once and is not replayed.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            if (event is ChapterEvent.ClosedEvent) onNavigateBack()
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedAppBar(
                title = "Edit Profile",
                onBack = { viewModel.cancel() },
            )
        },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            // The padding comes after verticalScroll, so it scrolls with the fields rather than
            // framing a fixed viewport.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
                    .imePadding(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each field shows its state value and passes every change on unchanged. Nothing
                // is trimmed or checked here, so what is typed is what confirm sends.
                SEditText(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.name,
                    label = "Full name",
                    testTag = "edit_profile_name",
                    onValueChange = viewModel::updateName,
                )
                // Only the address field passes maxLength (120); the other three pass none.
                SEditText(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.address,
                    label = "Address",
                    testTag = "edit_profile_address",
                    onValueChange = viewModel::updateAddress,
                    maxLength = 120,
                )
                SEditText(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.city,
                    label = "City",
                    testTag = "edit_profile_city",
                    onValueChange = viewModel::updateCity,
                )
                SEditText(
                    modifier = Modifier.fillMaxWidth(),
                    value = state.country,
                    label = "Country",
                    testTag = "edit_profile_country",
                    onValueChange = viewModel::updateCountry,
                )
                // Each button takes weight(1f), so the two share the row equally.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Cancel is never disabled, so it can close the screen while a save is still
                    // running.
                    OutlinedButton(
                        onClick = { viewModel.cancel() },
                        modifier = Modifier.weight(1f),
                        content = EditProfileSingletons.cancelButtonContent,
                    )
                    // Confirm is off until the first load finishes and while a save runs.
                    // confirm() also returns early on isSaving, which covers a second click that
                    // lands before recomposition.
                    Button(
                        onClick = { viewModel.confirm() },
                        enabled = !state.isSaving && !state.isLoading,
                        modifier = Modifier.weight(1f),
                        content = EditProfileSingletons.confirmButtonContent,
                    )
                }
            }
            // The spinner is drawn after the Column in the same Box, so it sits centred on top of
            // the form. The fields under it stay editable.
            if (state.isLoading || state.isSaving) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }
        // The dialog lives in the Scaffold content, outside the Box. Dismissing it only clears the
        // error, leaving the typed text in place for another try.
        state.error?.let { error ->
            ErrorDialog(errorData = error, onDismiss = { viewModel.clearError() })
        }
    }
}
