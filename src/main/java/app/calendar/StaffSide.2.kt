package app.calendar

import K.a.d_2
import P.av_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.HrActions
import com.selvario.hr.HrListState
import com.selvario.hr.HrRequest
import org.koin.compose.currentKoinScope
import staff.ui.staffEmpty
import staff.ui.staffPage

@Composable
fun RequestsScreen(waitingForMe: Boolean, nav: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val mine by actions.e().collectAsStateWithLifecycle()
    val waiting by actions.f().collectAsStateWithLifecycle()

    // Keyed on waitingForMe, so switching lists also switches which reload runs.
    val onRefresh = remember(waitingForMe, actions) {
        {
            if (waitingForMe) actions.c() else actions.a()
        }
    }
    val status = rememberMine(actions, onRefresh)
    // Both lists are collected whichever one is shown, so switching does not restart either
    // collection.
    val requests = if (waitingForMe) waiting else mine
    // Reset the pull flag once the list is no longer refreshing.
    val refresh = remember { mutableStateOf(false) }
    val spinning = requests.isRefreshing
    // Keyed on the refreshing flag, so this reruns on every change; a refresh starting leaves the
    // pull flag alone, and only the step back to false clears it.
    LaunchedEffect(spinning) {
        if (!requests.isRefreshing) refresh.value = false
    }
    staffPage(
        title = if (waitingForMe) "Waiting for me" else "My requests",
        onBack = nav.onBack,
    ) { pad ->
        renderRequestsScreen(status, requests, waitingForMe, actions, refresh, nav, pad)
    }
}

@Composable
fun RequestsContent(
    list: HrListState<List<HrRequest>>,
    waitingForMe: Boolean,
    padding: PaddingValues = PaddingValues(16.dp),
    onOpen: (String) -> Unit = {},
) {
    val mine = list.value
    // A null value means nothing has loaded yet; the box stays blank unless the load failed.
    if (mine == null) {
        Box(
            Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            if (list.isError) {
                staffEmpty(
                    icon = av_2.a(d_2.a),
                    title = "The requests could not be read",
                    detail = list.errorMessage ?: "Pull down to try again.",
                )
            }
        }
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        requestList(list, mine, waitingForMe, onOpen)
    }
}

@Composable
fun RequestScreen(id: String, nav: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val work by actions.g().collectAsStateWithLifecycle()
    val page = rememberCoroutineScope()

    // Drafts survive configuration changes; the failure message does not and starts as null again.
    val drafts = rememberSaveable { newTextState() }
    val failure = remember { mutableStateOf<String?>(null) }

    val onRefresh = remember(actions, id) {
        { submitDraft(actions, id) }
    }
    val status = rememberMine(actions, onRefresh)
    // Any loaded detail that belongs to another request is replaced by an empty detail for this
    // id, so a previous request's data never shows here.
    val detail = work.takeIf { it.requestId == id }
        ?: HrActions.RequestDetail(id)
    staffPage(title = "Request", onBack = nav.onBack) { padding ->
        requestScreen(status, detail, drafts, page, actions, id, failure, padding)
    }
}
