package staff.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.selvario.staff.EnrollRepository
import com.selvario.staff.StaffClass
import com.selvario.staff.StaffList
import com.selvario.staff.StaffPayment
import com.selvario.staff.StaffPlan
import com.selvario.staff.StaffProduct
import com.selvario.staff.StaffStudent
import com.selvario.staff.score
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.readBytes
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * The staff tools: [staffId] names the page (payments, payment, enroll, classes, courses, papers,
 * paper, sales, payouts; anything else is the staff home), [staffType] and [source] its arguments.
 */
@Composable
fun staffRouteScreen(staffId: String, staffType: String?, source: String?, actions: StaffActions) {
    val repository = koinInject<EnrollRepository>()
    when (staffId) {
        "payments" -> PaymentsPage(repository, actions)
        "payment" -> ReviewPage(repository, staffType.orEmpty(), actions)
        "enroll" -> EnrollPage(repository, actions)
        "classes" -> ClassesPage(repository, actions)
        "courses" -> CoursesPage(repository, actions)
        "papers" -> PapersPage(repository, actions)
        "paper" -> PaperPage(repository, staffType.orEmpty(), source.orEmpty(), actions)
        "sales" -> SalesPage(repository, actions)
        "payouts" -> PayoutsPage(repository, actions)
        else -> StaffHomePage(actions)
    }
}

/** Loads [load] once, keeping the list with its loading and failed flags. */
@Composable
private fun <T> rememberLoaded(vararg keys: Any, load: suspend () -> List<T>?): MutableState<StaffList<T>> {
    val state = remember(*keys) { mutableStateOf(StaffList<T>()) }
    LaunchedEffect(*keys) {
        val items = load()
        state.value = StaffList(items.orEmpty(), loading = false, failed = items == null)
    }
    return state
}

/** The list of a page: loading rows, the failure or empty state, else the rows. */
private fun <T> LazyListScope.pageList(
    list: StaffList<T>,
    loading: @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit,
    failed: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit,
    empty: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit,
    row: @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit,
) {
    when {
        list.loading && list.items.isEmpty() -> items(3, itemContent = loading)
        list.failed && list.items.isEmpty() -> item(content = failed)
        list.items.isEmpty() -> item(content = empty)
        else -> items(list.items.size, itemContent = row)
    }
}

private val listPadding = PaddingValues(16.dp)

@Composable
private fun StaffHomePage(actions: StaffActions) {
    val nav = NavActions(
        onPayments = { actions.go("payments", null, null) },
        onEnroll = { actions.go("enroll", null, null) },
        onClasses = { actions.go("classes", null, null) },
        onCourses = { actions.go("courses", null, null) },
        onChecking = { actions.go("papers", null, null) },
        onSales = { actions.go("sales", null, null) },
        onPayouts = { actions.go("payouts", null, null) },
    )
    staffPage("Staff tools", actions.back) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            staffCard(onClick = nav.onPayments, modifier = Modifier.fillMaxWidth().testTag("staff_payments")) { renderPaymentContent() }
            listOf(
                "Enrol a student" to nav.onEnroll,
                "My classes" to nav.onClasses,
                "Courses I teach" to nav.onCourses,
                "Papers to check" to nav.onChecking,
                "Sales" to nav.onSales,
                "Payouts" to nav.onPayouts,
            ).forEach { (label, open) ->
                staffCard(onClick = open, modifier = Modifier.fillMaxWidth().testTag("staff_$label")) { StaffDesign.TitleRow(label) }
            }
        }
    }
}

@Composable
private fun PaymentsPage(repository: EnrollRepository, actions: StaffActions) {
    val list by rememberLoaded { repository.payments() }
    val now = rememberNowMs()
    staffPage("Payment proofs", actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            pageList(list, StaffOfficeComposables.paymentsLoadingLambda, StaffOfficeComposables.paymentsErrorLambda, StaffOfficeComposables.paymentsEmptyLambda) { i ->
                PaymentItemContent(list.items, { actions.go("payment", it.id, null) }, now).content(this, i)
            }
        }
    }
}

/** One payment proof: approve with the amount paid (the rest stays as balance), or reject with a reason. */
@Composable
private fun ReviewPage(repository: EnrollRepository, id: String, actions: StaffActions) {
    var payment by remember(id) { mutableStateOf<StaffPayment?>(null) }
    var failed by remember(id) { mutableStateOf(false) }
    var attempt by remember(id) { mutableStateOf(0) }
    val draft = remember(id) { mutableStateOf(ReviewDraft()) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(id, attempt) {
        failed = false
        payment = repository.payment(id)
        failed = payment == null
        payment?.let { draft.value = draft.value.copy(amount = it.amount?.let(::score).orEmpty(), txn = it.txn.orEmpty()) }
    }
    staffPage("Review payment", actions.back) { padding ->
        val p = payment
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (p == null) {
                if (failed) {
                    staffNote("Could not load this payment", err = true)
                    staffQuietButton("Try again", onClick = { attempt++ })
                } else {
                    loadingPlaceholder(Modifier.fillMaxWidth().padding(vertical = 36.dp))
                }
                return@Column
            }
            val d = draft.value
            Text(p.studentName ?: "A student", fontSize = androidx.compose.ui.unit.TextUnit(18f, androidx.compose.ui.unit.TextUnitType.Sp))
            p.detail?.let { fact("For", it) }
            p.total?.let { fact("Plan price", score(it)) }
            p.proofUrl?.let { url -> staffQuietButton("See the proof", onClick = { actions.openPhoto(url) }) }
            OutlinedTextField(d.amount, { draft.value = d.copy(amount = it) }, Modifier.fillMaxWidth().testTag("review_amount"), label = { Text("Amount paid") })
            val balance = p.total?.let { t -> d.amount.trim().toDoubleOrNull()?.let { (t - it).coerceAtLeast(0.0) } }
            if (balance != null && balance > 0.0) {
                fact("Balance", score(balance))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(d.accessNow, { draft.value = d.copy(accessNow = it) })
                    Text("Give access now")
                }
            }
            OutlinedTextField(d.txn, { draft.value = d.copy(txn = it) }, Modifier.fillMaxWidth(), label = { Text("Transaction id") })
            staffButton("Approve", onClick = {
                scope.launch { approveCoroutine(this, draft.value, p, repository, actions, draft) }
            }, modifier = Modifier.fillMaxWidth().testTag("review_approve"), busy = d.sending)
            OutlinedTextField(d.reason, { draft.value = d.copy(reason = it) }, Modifier.fillMaxWidth().testTag("review_reason"), label = { Text("Reason to reject") })
            staffQuietButton("Reject", onClick = {
                scope.launch { rejectCoroutine(this, draft.value, p, repository, actions, draft) }
            }, modifier = Modifier.fillMaxWidth().testTag("review_reject"), color = StaffInk.back, enabled = !d.sending)
            d.error?.let { staffNote(it, err = true) }
        }
    }
}

/** Enrols a student in steps: the student, the course or package and plan, then the payment with its proof photo. */
@Composable
private fun EnrollPage(repository: EnrollRepository, actions: StaffActions) {
    val holder = remember { mutableStateOf(EnrollDraft()) }
    val scope = rememberCoroutineScope()
    val d = holder.value
    val picker = rememberFilePickerLauncher(type = FileKitType.Image) { file ->
        if (file != null) scope.launch {
            val bytes = runCatching { file.readBytes() }.getOrNull()
            holder.value = if (bytes == null) holder.value.copy(error = "Could not read that picture") else holder.value.copy(proof = bytes, error = null)
        }
    }
    staffPage("Enrol a student", { if (d.step > 1 && !d.done) holder.value = d.copy(step = d.step - 1) else actions.back() }) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            when {
                d.done -> {
                    staffEmpty(title = "Enrolled", body = "Transaction ${d.transactionId.orEmpty()}")
                    if (!d.proofSaved) staffButton("Save the photo again", onClick = {
                        scope.launch { PhotoSaveCoroutine(holder.value, repository, holder).runSuspend(this) }
                    }, busy = d.sending)
                    staffQuietButton("Done", onClick = actions.back)
                }
                d.step == 1 -> {
                    var query by remember { mutableStateOf("") }
                    val found = rememberLoaded(query) { if (query.trim().length < 2) emptyList() else repository.students(query.trim()) }.value
                    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().testTag("enroll_student"), label = { Text("Student name or phone") })
                    found.items.forEach { s: StaffStudent ->
                        staffCard(onClick = { holder.value = d.copy(student = s, step = 2) }, modifier = Modifier.fillMaxWidth()) {
                            StaffDesign.TitleRow(s.name, badgeText = s.phone)
                        }
                    }
                }
                d.step == 2 -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        choiceChip("Course", d.type == "course") { holder.value = d.copy(type = "course", product = null, plan = null) }
                        choiceChip("Package", d.type == "package") { holder.value = d.copy(type = "package", product = null, plan = null) }
                    }
                    val products = rememberLoaded(d.type) { repository.products(d.type) }.value
                    products.items.forEach { pr: StaffProduct ->
                        staffCard(onClick = { holder.value = d.copy(product = pr, plan = null) }, modifier = Modifier.fillMaxWidth()) {
                            StaffDesign.TitleRow(pr.title, trailing = if (d.product?.id == pr.id) ({ staffChip("Chosen") }) else null)
                        }
                    }
                    d.product?.plans?.forEach { plan: StaffPlan ->
                        choiceChip("${plan.name} · ${plan.price?.let(::score) ?: "free"}", d.plan?.id == plan.id) {
                            holder.value = d.copy(plan = plan, step = 3)
                        }
                    }
                }
                else -> {
                    fact("Student", d.student?.name.orEmpty())
                    fact("For", "${d.product?.title.orEmpty()} · ${d.plan?.name.orEmpty()}")
                    OutlinedTextField(d.paid, { holder.value = d.copy(paid = it) }, Modifier.fillMaxWidth().testTag("enroll_paid"), label = { Text("Paid") })
                    OutlinedTextField(d.balance, { holder.value = d.copy(balance = it) }, Modifier.fillMaxWidth(), label = { Text("Balance") })
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(d.accessNow, { holder.value = d.copy(accessNow = it) })
                        Text("Give access now")
                    }
                    OutlinedTextField(d.dueDate, { holder.value = d.copy(dueDate = it) }, Modifier.fillMaxWidth(), label = { Text("Balance due (yyyy-MM-dd)") })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf("manual", "cash", "bank").forEach { m -> choiceChip(m.replaceFirstChar { it.uppercase() }, d.method == m) { holder.value = d.copy(method = m) } }
                    }
                    OutlinedTextField(d.txn, { holder.value = d.copy(txn = it) }, Modifier.fillMaxWidth(), label = { Text("Transaction id") })
                    OutlinedTextField(d.note, { holder.value = d.copy(note = it) }, Modifier.fillMaxWidth(), label = { Text("Note") })
                    staffQuietButton(if (d.proof == null) "Add the proof photo" else "Proof photo added (${d.proof.size / 1024} KB)", onClick = { picker.launch() })
                    staffButton("Enrol", onClick = {
                        val student = d.student
                        val product = d.product
                        val plan = d.plan
                        if (student != null && product != null && plan != null && d.hasPositiveAmount()) {
                            scope.launch { EnrollSubmitCoroutine(holder.value, student, product, plan, repository, holder).runSuspend(this) }
                        } else {
                            holder.value = d.copy(error = "Enter the amount paid")
                        }
                    }, modifier = Modifier.fillMaxWidth().testTag("enroll_submit"), busy = d.sending)
                }
            }
            d.error?.let { staffNote(it, err = true) }
        }
    }
}

/** Today's classes; tapping one starts its meeting. */
@Composable
private fun ClassesPage(repository: EnrollRepository, actions: StaffActions) {
    val list by rememberLoaded { repository.classes() }
    val now = rememberNowMs()
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    val start = { sc: StaffClass ->
        if (!busy.value) scope.launch { MeetingStarter(repository, sc, busy, message, uriHandler).startMeeting(this) }
        Unit
    }
    staffPage("My classes", actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            message.value?.let { m -> item { staffNote(m, err = true) } }
            pageList(list, StaffPagesComposables.classesSpacerLambda, StaffPagesComposables.classesErrorLambda, StaffPagesComposables.classesEmptyLambda) { i ->
                LazyClassItemContent(list.items, i, now, start).renderLazyClass(this, i)
            }
        }
    }
}

@Composable
private fun CoursesPage(repository: EnrollRepository, actions: StaffActions) {
    val list by rememberLoaded { repository.courses() }
    staffPage("Courses I teach", actions.back) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            when {
                list.loading -> LazyColumn { items(3) { StaffPagesComposables.coursesSpacerLambda(this, it) } }
                list.failed -> LazyColumn { item(content = StaffPagesComposables.coursesErrorLambda) }
                list.items.isEmpty() -> LazyColumn { item(content = StaffPagesComposables.coursesEmptyLambda) }
                else -> LazyCourseItems(list.items) { actions.openCourse(it.id, it.kind == "package") }
            }
        }
    }
}

@Composable
private fun PapersPage(repository: EnrollRepository, actions: StaffActions) {
    val list by rememberLoaded { repository.papers() }
    val now = rememberNowMs()
    staffPage("Papers to check", actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            pageList(list, StaffPagesComposables.papersSpacerLambda, StaffPagesComposables.papersErrorLambda, StaffPagesComposables.papersEmptyLambda) { i ->
                LazyWaitingItemContent(list.items, { tid, title -> actions.go("paper", tid, title) }, now).renderLazyItem(this, i)
            }
        }
    }
}

/** The handed-in papers of one test: to check first, then those being checked, then the checked; one to check opens on the annotation board. */
@Composable
private fun PaperPage(repository: EnrollRepository, testId: String, title: String, actions: StaffActions) {
    val list by rememberLoaded(testId) { repository.paperQueue(testId)?.sortedWith(RowStatusComparator()) }
    val now = rememberNowMs()
    staffPage(title.ifBlank { "Papers" }, actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            pageList(list, StaffPagesComposables.papersSpacerLambda2, StaffPagesComposables.papersErrorLambda, StaffPagesComposables.noPaperYetLambda) { i ->
                LazyRowItemsContent(list.items, { if (it.status != "checked" && it.status != "checking") actions.openPaper(it.id) }, now)(this, i)
            }
        }
    }
}

@Composable
private fun SalesPage(repository: EnrollRepository, actions: StaffActions) {
    val list by repository.sales.collectAsState()
    val refundsOnly by repository.refundsOnly.collectAsState()
    val currency by repository.currency.collectAsState()
    LaunchedEffect(Unit) { repository.loadSales() }
    val setRefundsOnly = remember(repository) { RefundsOnlyRef(repository) }
    staffPage("Sales", actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    choiceChip("All", !refundsOnly) { setRefundsOnly(false) }
                    choiceChip("Refunds only", refundsOnly, Modifier.testTag("sales_refunds")) { setRefundsOnly(true) }
                }
            }
            pageList(list, StaffPagesComposables.salesLoadingLambda, StaffPagesComposables.salesErrorLambda, StaffPagesComposables.emptyStateLambda.let { e -> { e() } }) { i ->
                LazyPayoutItemContent(list.items, currency, true, 0).renderItem(this, i)
            }
            if (list.hasMore) item {
                if (list.loading) StaffPagesComposables.salesSpacerLambda(this)
                else staffQuietButton("Show more", onClick = MoreSalesRef(repository), modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
private fun PayoutsPage(repository: EnrollRepository, actions: StaffActions) {
    val currency = remember { mutableStateOf("NPR") }
    val list by rememberLoaded { repository.payouts()?.also { currency.value = it.currency }?.items }
    staffPage("Payouts", actions.back) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = listPadding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            pageList(list, StaffPagesComposables.payoutSpacerLambda, StaffPagesComposables.salesErrorLambda, StaffPagesComposables.payoutEmptyLambda) { i ->
                LazyPayoutItemContent(list.items, currency.value, true, 0).renderItem(this, i)
            }
        }
    }
}
