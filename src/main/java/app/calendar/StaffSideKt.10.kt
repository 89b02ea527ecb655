package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrActions
import com.selvario.hr.HrDocument
import com.selvario.hr.HrField
import com.selvario.hr.HrListState
import com.selvario.hr.HrStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import widgets.StaffButton
import widgets.StaffOutlinedButton
import widgets.StaffPalette
import widgets.StaffText

// Last item of the profile form: message, shortcut to the requests list and the save button.
@Composable
private fun renderSaveSection(
    message: String?,
    showRequests: Boolean,
    onSeeRequests: () -> Unit,
    onSave: () -> Unit,
    canSave: Boolean
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (message != null) {
            StaffText(message, StaffPalette.error)
        }
        if (showRequests) {
            StaffOutlinedButton("See my requests", onSeeRequests, Modifier.fillMaxWidth())
        }
        // Save stays on screen but is disabled while canSave is false.
        StaffButton("Save", onSave, Modifier.fillMaxWidth(), enabled = canSave)
    }
}

private fun LazyListScope.editProfileItems(
    fields: Map<String, HrField>,
    edits: ProfileEdits,
    message: String?,
    showRequests: Boolean,
    onSeeRequests: () -> Unit,
    onSave: () -> Unit,
    canSave: Boolean
) {
    // Fixed item keys keep scroll position and field state when the optional sections appear or
    // disappear.
    item("contact") { ContactSection(edits, fields) }
    item("personal") { PersonalSection(fields, edits) }
    // Optional sections only appear when the profile carries those fields.
    fields["emergency"]?.let { field ->
        item("emergency") { EmergencySection(edits, field) }
    }
    fields["bank"]?.let { field ->
        item("bank") { BankSection(edits, field) }
    }
    item("save") { renderSaveSection(message, showRequests, onSeeRequests, onSave, canSave) }
}
