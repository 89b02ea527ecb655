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

@Composable
private fun renderDocumentsList(
    status: HrStatus?,
    ds: String?,
    docPadding: PaddingValues,
    scope: CoroutineScope,
    hr: HrActions,
    linkHandler: UriHandler,
    documents: State<HrListState<List<HrDocument>>>,
    disableScroll: MutableState<String?>,
    disableToggle: MutableState<String?>
) {
    // Opening and deleting run in the caller's scope, so they outlive a single recomposition.
    val onToggle: (HrDocument) -> Unit = { doc ->
        scope.launch {
            openDocument(doc, hr, disableScroll, disableToggle, linkHandler)
        }
    }
    val onRemove: (HrDocument) -> Unit = { doc ->
        scope.launch {
            deleteDocument(hr, doc, disableToggle)
        }
    }
    // A null status counts as inactive. Reading the two busy-id states here makes the list
    // recompose when they change.
    showMyDocumentsContent(
        documents.value,
        status?.isActive ?: false,
        ds,
        disableScroll.value,
        disableToggle.value,
        docPadding,
        onToggle,
        onRemove
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun renderDocumentsScreen(
    status: HrStatus?,
    hr: HrActions,
    loading: MutableState<Boolean>,
    documents: State<HrListState<List<HrDocument>>>,
    ds: String?,
    scope: CoroutineScope,
    linkHandler: UriHandler,
    disableScroll: MutableState<String?>,
    disableToggle: MutableState<String?>,
    docPadding: PaddingValues
) {
    // The status screen replaces the content when it has something to show.
    if (notMine(status, docPadding)) return
    // The spinner shows only after a pull has set the loading flag and while the list is still
    // loading, so loads started elsewhere run without it.
    PullToRefreshBox(
        isRefreshing = loading.value && documents.value.isLoading,
        onRefresh = {
            loading.value = true
            hr.refreshDocuments()
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        renderDocumentsList(status, ds, docPadding, scope, hr, linkHandler, documents, disableScroll, disableToggle)
    }
}

private fun LazyListScope.documentItems(
    state: HrListState<*>,
    message: String?,
    documents: List<HrDocument>,
    onOpen: (HrDocument) -> Unit,
    openingId: String?,
    removingId: String?,
    canEdit: Boolean,
    pendingRemoval: MutableState<HrDocument?>,
    onRemove: (HrDocument) -> Unit
) {
    if (state.isStale) {
        item("stale") { StaleNotice() }
    }
    if (message != null) {
        item("said") { StaffText(message) }
    }
    // The empty notice can sit below the stale notice and the message, because the three checks
    // are independent.
    if (documents.isEmpty()) {
        item("none") { NoDocumentsNotice() }
    }
    // Document ids are the item keys and must be unique in the list, since a lazy list rejects
    // duplicate keys.
    items(documents, key = { it.id }) { document ->
        DocumentRow(document, onOpen, openingId, removingId, canEdit, pendingRemoval, onRemove)
    }
}
