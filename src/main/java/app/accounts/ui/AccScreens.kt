package app.accounts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.accounts.AccClaim
import com.selvario.accounts.AccountsStore
import com.selvario.accounts.AccountsStore.ApprovalEditState
import com.selvario.accounts.ClaimsState
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import staff.ui.staffPage
import java.awt.FileDialog
import java.io.File

/**
 * The expense-claim section: my claims (the default page), "new" (a new claim, or the draft [id]),
 * "claim" (one claim), "approvals" (claims waiting for me) and "approval" (one of them).
 */
object AccScreens {

    @Composable
    fun AccountsRouteScreen(screen: String, argument: String?, nav: CallbackPair) {
        // An id-dependent page without an id falls back to its list.
        when (screen) {
            "new" -> NewClaimScreen(argument, nav)
            "claim" -> if (argument != null) ClaimScreen(argument, nav) else ClaimsScreen(nav)
            "approvals" -> ApprovalsScreen(nav)
            "approval" -> if (argument != null) ApprovalScreen(argument, nav) else ApprovalsScreen(nav)
            else -> ClaimsScreen(nav)
        }
    }
}

@Composable
private fun ClaimsScreen(nav: CallbackPair) {
    val store = koinInject<AccountsStore>()
    val scope = rememberCoroutineScope()
    val status by store.status.collectAsStateWithLifecycle()
    val claims by store.claims.collectAsStateWithLifecycle()
    val drafts by store.drafts.collectAsStateWithLifecycle()
    val more by store.hasMore.collectAsStateWithLifecycle()
    var sending by remember { mutableStateOf(emptySet<String>()) }
    var refreshing by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        store.refresh()
        store.load()
    }
    staffPage(
        title = "My claims",
        onBack = nav.back,
        refreshing = refreshing,
        onRefresh = {
            scope.launch {
                refreshing = true
                store.refresh()
                store.load()
                refreshing = false
            }
        },
    ) { padding ->
        val shown = status ?: return@staffPage
        claimsContent(
            status = shown,
            claims = claims,
            drafts = drafts,
            sending = sending,
            more = more,
            padding = padding,
            onNew = { nav.go("new", null) },
            onOpen = { nav.go("claim", it) },
            onDraft = { nav.go("new", it) },
            onSend = { id ->
                scope.launch {
                    sending = sending + id
                    store.submit(id)
                    sending = sending - id
                }
            },
            onWaiting = { nav.go("approvals", null) },
            onMore = { scope.launch { store.loadMore() } },
        )
    }
}

@Composable
private fun NewClaimScreen(draftId: String?, nav: CallbackPair) {
    val store = koinInject<AccountsStore>()
    val scope = rememberCoroutineScope()
    val status by store.status.collectAsStateWithLifecycle()
    val heads by store.heads.collectAsStateWithLifecycle()
    var form by remember(draftId) { mutableStateOf(draftId?.let(store::draft)?.form ?: ClaimForm()) }
    var keptId by remember(draftId) { mutableStateOf(draftId) }
    var picking by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // After a send: the claim when it went, else the reason it did not.
    var sent by remember { mutableStateOf<AccClaim?>(null) }
    var problem by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { if (status == null) store.refresh() }
    // Null where the platform has no camera: the bill then comes from a picture file.
    val camera = rememberBillCamera { photo, _ -> form = form.copy(photo = photo) }
    val send: () -> Unit = {
        scope.launch {
            busy = true
            error = null
            // The claim is kept as a draft first, so nothing typed is lost when sending fails.
            val draft = store.keepDraft(form, keptId)
            keptId = draft.id
            val r = store.submit(draft.id)
            busy = false
            when {
                r.isSuccess -> sent = r.data
                r.errorCode == 400 -> {
                    error = r.errorMessage
                    problem = null
                }
                else -> problem = r.errorMessage
            }
        }
    }
    staffPage(
        title = if (picking) "What it was for" else "New claim",
        onBack = { if (picking) picking = false else nav.back() },
    ) { padding ->
        val shown = status ?: return@staffPage
        when {
            sent != null || problem != null -> ClaimResultContent(
                claim = sent,
                problem = problem,
                busy = busy,
                padding = padding,
                onDone = nav.back,
                onAgain = send,
                onAnother = {
                    form = ClaimForm()
                    keptId = null
                    sent = null
                    problem = null
                },
            )
            picking -> HeadsContent(heads, picked = form.headId, padding = padding) {
                form = form.copy(headId = it.id, headName = it.name)
                picking = false
            }
            else -> NewClaimContent(
                form = form,
                status = shown,
                busy = busy,
                error = error,
                canCamera = camera != null,
                padding = padding,
                onForm = { form = it },
                onPickHead = {
                    picking = true
                    scope.launch { store.loadHeads() }
                },
                onCamera = { camera?.invoke() },
                onGallery = { pickPicture()?.let { form = form.copy(photo = it) } },
                onSend = send,
                onKeep = {
                    store.keepDraft(form, keptId)
                    nav.back()
                },
            )
        }
    }
}

/** The link to a claim's first bill, fetched when asked for. */
private class BillLinkState {
    var url by mutableStateOf<String?>(null)
    var opening by mutableStateOf(false)
    var said by mutableStateOf<String?>(null)

    suspend fun fetch(store: AccountsStore, claim: AccClaim?) {
        val bill = claim?.bills?.firstOrNull() ?: return
        opening = true
        said = null
        val r = store.fetchBillLink(bill.id, 0)
        opening = false
        if (r.isSuccess) url = r.data?.url else said = r.errorMessage
    }
}

@Composable
private fun ClaimScreen(id: String, nav: CallbackPair) {
    val store = koinInject<AccountsStore>()
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    val status by store.status.collectAsStateWithLifecycle()
    var load by remember(id) { mutableStateOf<ClaimsState<AccClaim>>(ClaimsState.Loading()) }
    val bill = remember(id) { BillLinkState() }
    LaunchedEffect(id) {
        if (store.status.value == null) store.refresh()
        load = store.claim(id)
    }
    staffPage(
        title = "Claim",
        onBack = nav.back,
        onRefresh = {
            scope.launch {
                load = ClaimsState.Loading(load.data)
                load = store.claim(id)
            }
        },
    ) { padding ->
        ClaimContent(
            load = load,
            calendar = status?.currency.orEmpty(),
            billUrl = bill.url,
            opening = bill.opening,
            said = bill.said,
            padding = padding,
            tz = status?.timezone.orEmpty(),
            onShowBill = { scope.launch { bill.fetch(store, load.data) } },
            onOpenBill = { bill.url?.let(uri::openUri) },
        )
    }
}

@Composable
private fun ApprovalsScreen(nav: CallbackPair) {
    val store = koinInject<AccountsStore>()
    val scope = rememberCoroutineScope()
    val list by store.approvals.collectAsStateWithLifecycle()
    val status by store.status.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { store.loadApprovals() }
    staffPage(
        title = "Waiting for me",
        onBack = nav.back,
        onRefresh = { scope.launch { store.loadApprovals() } },
    ) { padding ->
        ApprovalsContent(list, status?.currency.orEmpty(), padding) { nav.go("approval", it) }
    }
}

@Composable
private fun ApprovalScreen(id: String, nav: CallbackPair) {
    val store = koinInject<AccountsStore>()
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    val status by store.status.collectAsStateWithLifecycle()
    var state by remember(id) { mutableStateOf(ApprovalEditState()) }
    var note by remember(id) { mutableStateOf("") }
    val bill = remember(id) { BillLinkState() }
    LaunchedEffect(id) { state = state.copy(claim = store.claim(id)) }
    staffPage(title = "Approve an expense", onBack = nav.back) { padding ->
        ApprovalContent(
            state = state,
            calendar = status?.currency.orEmpty(),
            note = note,
            onNote = { note = it },
            billUrl = bill.url,
            opening = bill.opening,
            billSaid = bill.said,
            padding = padding,
            tz = status?.timezone.orEmpty(),
            onDecide = { approve ->
                scope.launch {
                    state = state.copy(sending = true, error = null)
                    val r = store.decide(id, approve, note)
                    state = if (r.isSuccess) {
                        state.copy(
                            claim = r.data?.let { ClaimsState.Ready(it) } ?: state.claim,
                            sending = false,
                            done = if (approve) "You approved it." else "You did not approve it.",
                        )
                    } else {
                        state.copy(sending = false, error = r.errorMessage)
                    }
                }
            },
            onShowBill = { scope.launch { bill.fetch(store, state.claim.data) } },
            onOpenBill = { bill.url?.let(uri::openUri) },
        )
    }
}

/** The bytes of a picture the user picks from the disk; null when none is picked. */
private fun pickPicture(): ByteArray? {
    val dialog = FileDialog(null as java.awt.Frame?, "Pick a picture of the bill", FileDialog.LOAD)
    dialog.setFilenameFilter { _, name -> name.substringAfterLast('.').lowercase() in setOf("jpg", "jpeg", "png", "webp") }
    dialog.isVisible = true
    val name = dialog.file
    val directory = dialog.directory
    dialog.dispose()
    return name?.let { File(directory, it).readBytes() }
}
