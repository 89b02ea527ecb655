package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import aU.m
import P.M_2
import app.desktop.DesktopLists
import com.selvario.hr.HrActions
import com.selvario.hr.HrDocument
import com.selvario.hr.HrDocuments
import com.selvario.hr.HrListState
import com.selvario.hr.HrStatus
import resources.AppResources
import org.koin.compose.currentKoinScope
import staff.ui.StaffInk
import staff.ui.staffEmpty
import staff.ui.staffPage

@Composable
fun showMyDocumentsScreen(focusId: String?, callbacks: ScreenCallbacks) {
    val scope = currentKoinScope()
    // HrActions is looked up again only when the Koin scope changes.
    val actions = remember(scope) { scope.get<HrActions>() }
    val documents = actions.state().collectAsStateWithLifecycle()
    val uriHandler = m.o().current
    val coroutineScope = rememberCoroutineScope()
    val showBs = remember { mutableStateOf(false) }
    val pendingDoc = remember { mutableStateOf<HrDocument?>(null) }
    val pendingRemove = remember { mutableStateOf<HrDocument?>(null) }
    val status = rememberMine(actions) { closeActions(actions) }
    val loading = documents.value.isLoading()
    // Hide the sheet once loading has finished.
    LaunchedEffect(loading) {
        // Reads the current state instead of the effect key, so the sheet closes only if loading
        // is still false when the effect runs.
        if (!documents.value.isLoading()) {
            showBs.value = false
        }
    }
    staffPage("My documents", callbacks.onBack) { padding ->
        renderDocumentsScreen(
            status, actions, showBs, documents, focusId, coroutineScope,
            uriHandler, pendingRemove, pendingDoc, padding
        )
    }
}

@Composable
fun showMyDocumentsContent(
    docs: HrListState<HrDocuments>,
    showBs: Boolean,
    focusId: String? = null,
    opening: String? = null,
    said: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    onOpen: (HrDocument) -> Unit = {},
    onRemove: (HrDocument) -> Unit = {}
) {
    val documents = docs.value()
    val list = documents?.items()
    // No list yet: the box shows the error panel only when the state has an error; otherwise it
    // stays blank, as while loading.
    if (list == null) {
        Box(Modifier.fillMaxWidth().padding(padding), contentAlignment = Alignment.Center) {
            if (docs.hasError()) {
                // Falls back to a generic hint when the error carries no message.
                val message = docs.errorMessage() ?: "Pull down to try again."
                staffEmpty(
                    M_2.a(AppResources.DrawableRes.errorIcon),
                    "Your documents could not be read",
                    message
                )
            }
        }
        return
    }
    // Kept with rememberSaveable, so the selection survives activity recreation.
    val selectedState = rememberSaveable { createEmptyState() }
    val arrangement = Arrangement.spacedBy(10.dp)
    // The list builder is rebuilt only when one of these keys changes; passing new callback
    // instances on each call rebuilds it every time.
    val content: LazyListScope.() -> Unit = remember(
        docs, list, said, onOpen, focusId, opening, showBs, selectedState, onRemove
    ) {
        { buildDocumentSections(docs, said, list, onOpen, focusId, opening, showBs, selectedState, onRemove, this) }
    }
    DesktopLists.lazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = padding,
        verticalArrangement = arrangement,
        content = content
    )
}
