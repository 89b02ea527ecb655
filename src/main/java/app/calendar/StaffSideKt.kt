/*
 * Builds the staff side of the app in Compose: the work profile page, the request list and a
 * single request with its approve, decline and take-back buttons, the team page with a
 * report-sharing dialog, the documents page, and a form that asks for profile changes. Each screen
 * entry point gets HrActions from Koin, collects its state flows with lifecycle awareness, and
 * calls rememberMine, which starts a refresh once the status says the staff side is on and the
 * user is linked. NotMine then gates each body: it draws a placeholder or an explanation and
 * returns true, and the caller returns early. Most pages keep a local pull flag that is set on
 * pull and cleared when loading ends, so the spinner shows only for a refresh the user started.
 * The change form edits an HrChangeDraft that is kept per employee id and sent through saveChange.
 */
package app.calendar

import com.selvario.hr.HrActions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.icons.AppIcons
import com.selvario.hr.Failed
import com.selvario.hr.HrRange
import com.selvario.hr.HrStatus
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffEmpty
import staff.ui.staffPage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import org.koin.compose.currentKoinScope
import staff.ui.StaffInk
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Badge
import com.selvario.hr.HrDocument
import com.selvario.hr.HrDocuments
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Person
import staff.ui.iconTile
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import com.selvario.hr.HrRequest
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrEmployee
import staff.ui.fact
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import com.selvario.hr.HrPersonal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import staff.ui.staffQuietButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import staff.ui.initial
import staff.ui.staffChip
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.graphics.Color
import com.selvario.hr.HrField
import androidx.compose.foundation.clickable
import com.selvario.hr.HrTrail
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalUriHandler
import com.selvario.hr.HrCard
import kotlinx.coroutines.flow.StateFlow
import app.attendance.ui.TextBox
import staff.ui.staffButton
import staff.ui.staffNote
import staff.ui.StaffCard
import com.selvario.hr.HrTeam
import pullrefresh.PullToRefreshBox
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Email
import app.attendance.ui.TitleRow
import com.selvario.hr.HrChangeAnswer
import com.selvario.hr.HrContact
import app.attendance.ui.DayField
import staff.ui.choiceChip
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip

/**
 * Shared status hook for every staff screen. It collects the status flow, calls
 * setRefreshing(true) once, and runs the given refresh whenever staffSideOn or serverLinked
 * changes and both are then exactly true. It returns the status unchanged, which can be null while
 * unknown, so the caller can hand it to NotMine.
 */
@Composable
private fun rememberMine(store: HrActions, refresh: () -> Unit): HrStatus? {
    val state by store.statusFlow().collectAsStateWithLifecycle()
    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { store.setRefreshing(true) }
    val staffSideOn = state?.staffSideOn
    val serverLinked = state?.serverLinked
    // Refresh once the staff side is on and the user is linked.
    LaunchedEffect(staffSideOn, serverLinked) {
        // The effect reads the current state rather than its keys. A null status fails both
        // checks, so nothing is refreshed until a status with both flags true arrives.
        if (state?.staffSideOn == true && state?.serverLinked == true) refresh()
    }
    return state
}

/**
 * Returns true when the caller must draw nothing else. A null status draws an empty full-size box.
 * A status with either flag false draws an explanation inside the padding. Otherwise it draws
 * nothing and returns false. When both flags are false, the "not switched on" message wins because
 * staffSideOn is checked first. For example, staffSideOn true with serverLinked false shows the
 * "not in the staff list" notice.
 */
@Composable
fun NotMine(status: HrStatus?, padding: PaddingValues): Boolean = when {
    // The blank box takes up the page while the status is still being read, so nothing flashes
    // before the real notice or content.
    status == null -> { Box(Modifier.fillMaxSize()); true }
    !status.staffSideOn || !status.serverLinked -> {
        Box(Modifier.fillMaxSize().padding(padding)) {
            if (!status.staffSideOn) staffEmpty(
                icon = Icons.Outlined.Badge,
                title = "Not switched on here",
                message = "Your institute does not use the staff side of the app yet.",
            ) else staffEmpty(
                icon = Icons.Outlined.Badge,
                title = "You are not in the staff list yet",
                message = "Ask the office to add you as an employee. " +
                    "Your profile, documents and requests show here after that.",
            )
        }
        true
    }
    else -> false
}

/* ═══════════════ 1) My work profile ═══════════════ */

@Composable
fun MyProfileScreen(nav: ScreenCallbacks) {
    // Entry point of the profile page. The me and team flows are collected here and passed down as
    // State, so the body reads their current values. The editing flag acts as the pull flag that
    // MyProfileBody sets when a pull starts.
    val actions: HrActions = koinInject()
    val meState = actions.meFlow().collectAsStateWithLifecycle()
    val team = actions.teamFlow().collectAsStateWithLifecycle()
    val editing = remember { mutableStateOf(false) }
    // This is the refresh handed to rememberMine, so it runs once the status shows the staff side
    // on and the user linked. Keying remember on actions keeps one lambda instance across
    // recompositions.
    val finishOnboarding = remember(actions) { { actions.finishOnboardingTask(); Unit } }
    val mine = rememberMine(actions, finishOnboarding)
    // The pull flag is cleared once the profile is no longer loading.
    LaunchedEffect(meState.value.isLoading) {
        // Only ever clears the flag; turning it on happens on pull.
        if (!meState.value.isLoading) editing.value = false
    }
    // The avatar composable goes into the page's actions slot and the body into its content. Both
    // receive the same status and me state, so the edit button and the body agree on what the user
    // may do.
    staffPage(
        title = "My work profile",
        onBack = nav.back,
        actions = { MyProfileAvatar(mine, nav, meState) },
    ) { padding -> MyProfileBody(mine, actions, editing, meState, nav, team, padding) }
}

/**
 * Wraps one profile section as a header above a full-width card with 14dp padding. The caller's
 * content is drawn inside the card.
 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Column {
        sectionHeader(title)
        staffCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) { content() }
    }
}

/** A tappable link line: icon, title, sub and an optional badge. */
@Composable
private fun LinkLine(
    icon: ImageVector,
    title: String,
    sub: String,
    badge: String? = null,
    onClick: () -> Unit,
) {
    // The whole card is the click target, so a tap anywhere on the line runs onClick.
    staffCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, padding = 12.dp) {
        LinkLineContent(icon, title, sub, badge)
    }
}

private val emptyStateIcon = Icons.Outlined.Badge

/** My profile as a list of sections, or an error notice when it could not be read. */
@Composable
fun MyProfileContent(
    me: HrListState<HrMe>,
    showBs: Boolean,
    waiting: Int = 0,
    padding: PaddingValues = PaddingValues(16.dp),
    go: (String) -> Unit = {}
) {
    // With no profile value, a centred box is drawn. It holds an error notice only when me.c() is
    // true, and that notice falls back to a pull hint when me.f() is null. Otherwise the box stays
    // empty.
    val profile = me.a()
    if (profile == null) {
        Box(Modifier.fillMaxWidth().padding(padding), contentAlignment = Alignment.Center) {
            if (me.c()) staffEmpty(Icons.Outlined.Person, "Your profile could not be read", me.f() ?: "Pull down to try again.")
        }
        return
    }
    val emp = profile.a()
    // Sections are added as keyed lazy items by addProfileSections. Here showBs becomes its flag
    // argument and waiting becomes its index argument.
    LazyColumn(Modifier.fillMaxWidth(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        addProfileSections(me, emp, profile, waiting, go, showBs, this)
    }
}

/**
 * Shows the edit button only when the status marks the profile editable and the loaded profile has
 * canEdit. A null status, null data or either flag false draws nothing. A tap navigates to "edit"
 * with no argument.
 */
@Composable
fun MyProfileAvatar(status: HrStatus?, callbacks: ScreenCallbacks, meState: State<HrListState<HrMe>>) {
    if (status?.profileEditable != true) return
    val me = meState.value.data
    if (!(me?.canEdit ?: false)) return
    IconButton(
        onClick = remember(callbacks) { { callbacks.go("edit", null) } },
    ) {
        Icon(Icons.Filled.Edit, contentDescription = null)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyProfileBody(
    status: HrStatus?,
    actions: HrActions,
    refreshing: MutableState<Boolean>,
    meState: State<HrListState<HrMe>>,
    callbacks: ScreenCallbacks,
    requestsState: State<HrListState<List<HrRequest>>>,
    padding: PaddingValues,
) {
    // The status notice replaces the whole body while it is shown.
    if (NotMine(status, padding)) return
    // The spinner needs both the user's pull flag and a load in progress. A background load the
    // user did not start shows no spinner.
    val isRefreshing = refreshing.value && meState.value.isLoading
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = remember(actions) {
            {
                // The flag is set before the loads start, so the spinner appears as soon as
                // isLoading turns true. MyProfileScreen clears the flag when loading ends.
                refreshing.value = true
                actions.loadMe()
                actions.loadRequests()
            }
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The waiting count is the size of this list, or 0 when it has no data. myProfileColumn
        // hides the waiting link at 0.
        val requests = requestsState.value.data
        // remember(callbacks) keeps the navigation lambda stable, so MyProfileContent does not see
        // a new callback on every recomposition.
        MyProfileContent(
            meState.value,
            status?.requestsEnabled ?: false,
            requests?.size ?: 0,
            padding,
            remember(callbacks) { { dest: String -> callbacks.go(dest, null) } },
        )
    }
}

@Composable
fun LinkLineContent(icon: ImageVector, title: String, subtitle: String, trailing: String?) {
    // The text column has weight 1f, so it takes the leftover width and keeps the optional
    // trailing text and the arrow at the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        iconTile(icon, MaterialTheme.colorScheme.primary, 38.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = StaffInk.softColor(), fontSize = 13.sp)
        }
        if (trailing != null) {
            Text(trailing, color = StaffInk.softColor(), fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(6.dp))
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.faintColor())
    }
}

/**
 * Links to the other staff pages, each sending a fixed destination to onAction. The "Waiting for
 * me" link appears only when waitingCount is positive, and it shows that count as its badge.
 */
@Composable
private fun myProfileColumn(
    waitingCount: Int,
    onAction: (String) -> Unit,
    me: HrMe,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        if (waitingCount > 0) {
            LinkLine(
                Icons.Outlined.Inbox,
                "Waiting for me",
                "Requests you approve or do not approve",
                waitingCount.toString(),
            ) {
                openApprovals(onAction)
            }
        }
        LinkLine(
            Icons.Outlined.Description,
            "My documents",
            "Citizenship, contract, licences, with their expiry",
        ) {
            openDocuments(onAction)
        }
        LinkLine(
            Icons.Outlined.Inbox,
            "My requests",
            "What you asked for and where it stands",
        ) {
            openRequests(onAction)
        }
        // The team subtitle depends on reportCount. At 1 it reads "Your lead, and the 1 person you
        // lead", at 3 it reads "the 3 people you lead", and at 0 or below it uses the generic
        // line.
        LinkLine(
            Icons.Outlined.Groups,
            "My team",
            if (me.reportCount > 0) {
                "Your lead, and the ${me.reportCount} " +
                    (if (me.reportCount == 1) "person" else "people") +
                    " you lead"
            } else {
                "Your lead and the people beside you"
            },
        ) {
            openTeam(onAction)
        }
    }
}

@Composable
private fun employmentSection(employee: HrEmployee, withDetail: Boolean) {
    Section("Job") {
        employmentDetails(employee, withDetail)
    }
}

@Composable
private fun employmentDetails(employee: HrEmployee, withDetail: Boolean) {
    // The part-time suffix is added only when fullTime is false. The result is the formatter's
    // role label followed by ", part time".
    val roleLine =
        CalendarFormatter.roleLabel(employee.role) +
            if (employee.fullTime) "" else ", part time"
    fact("Works as", roleLine)
    val joined = CalendarFormatter.joinedLabel(
        employee.joinDate,
        employee.joinTime,
        withDetail,
    )
    // The Joined row is left out when the formatter returns a blank label, for example when there
    // is no join date.
    if (joined.isNotBlank()) {
        fact("Joined", joined)
    }
    fact("Stage", CalendarFormatter.stageLabel(employee.stage))
    val probationEnds = CalendarFormatter.dateLabel(employee.probationEnd)
    // Probation end is shown only while stage is "probation" and the formatter gives a non-blank
    // date. An employee past probation never sees an old end date.
    if (probationEnds.isNotBlank() && employee.stage == "probation") {
        fact("Probation ends", probationEnds)
    }
    val contractEnds = CalendarFormatter.dateLabel(employee.contractEnd)
    if (contractEnds.isNotBlank()) {
        fact("Contract ends", contractEnds)
    }
    if (employee.workplace.isNotBlank()) {
        fact("Works at", CalendarFormatter.workplaceLabel(employee.workplace))
    }
}

@Composable
private fun contactSection(employee: HrEmployee) {
    Section("Contact") {
        contactDetails(employee)
    }
}

@Composable
private fun contactDetails(employee: HrEmployee) {
    // Blank values keep their rows and show "Not added", so the Contact card always has both
    // lines.
    fact("Phone", employee.phone.ifBlank { "Not added" })
    fact("E-mail", employee.email.ifBlank { "Not added" })
}

@Composable
private fun personalSection(list: List<Pair<String, String>>) {
    Section("Personal") {
        personalDetails(list)
    }
}

@Composable
private fun personalDetails(list: List<Pair<String, String>>) {
    for (pair in list) {
        fact(pair.first, pair.second)
    }
}

@Composable
private fun emergencySection(employee: HrEmployee) {
    Section("In an emergency") {
        emergencyContacts(employee)
    }
}

@Composable
private fun emergencyContacts(employee: HrEmployee) {
    for (contact in employee.emergencyContacts) {
        // The label joins the non-blank parts of name and relation with ", ". With both present it
        // reads "name, relation". With one present it is just that one. With neither it falls back
        // to "Contact". The phone is shown as given.
        val label = listOf(contact.name, contact.relation)
            .filter { it.isNotBlank() }
            .joinToString(", ")
            .ifBlank { "Contact" }
        fact(label, contact.phone)
    }
}

@Composable
private fun bankAndIdSection(
    state: HrListState<HrMe>,
    employee: HrEmployee,
) {
    Section("Bank and ID numbers") {
        bankAndIdDetails(state, employee)
    }
}

@Composable
private fun bankAndIdDetails(
    state: HrListState<HrMe>,
    employee: HrEmployee,
) {
    // While loading or failed, a note replaces the masked numbers. Once loaded, the formatter's
    // masked labels are shown. The closing note under it is drawn in every case.
    if (state.loading || state.failed) {
        Text(
            "Shown when the app can reach the server.",
            color = StaffInk.softColor(),
            fontSize = 13.sp,
        )
    } else {
        fact("Bank", CalendarFormatter.maskedLabel(employee.bankAccount))
        fact("ID numbers", CalendarFormatter.maskedLabel(employee.idNumbers))
    }
    Text(
        "The office keeps the full numbers. They are not shown in the app.",
        modifier = Modifier.padding(top = 4.dp),
        color = StaffInk.faintColor(),
        fontSize = 12.sp,
    )
}

private val askForChangeLabel = "Ask for a change"


/**
 * The scope parameter is not used. A tap sends "edit", which MyProfileBody turns into
 * callbacks.go("edit", null).
 */
@Composable
private fun addAskForChange(onAsk: (String) -> Unit, scope: LazyItemScope) {
    val text = askForChangeLabel
    val onClick = { onAsk.invoke("edit") }
    staffQuietButton(
        text,
        onClick,
        Modifier.fillMaxWidth(),
        leadingIcon = Icons.Outlined.Edit
    )
}

/**
 * Adds the profile as keyed lazy items in a fixed order: stale marker, hero card, links, job,
 * contact, personal, emergency, bank, ask. The keys must stay unique within this list. Here index
 * is the waiting count passed to myProfileColumn, and flag is the detail switch passed to
 * employmentSection.
 */
private fun addProfileSections(
    meState: HrListState<HrMe>,
    employee: HrEmployee,
    me: HrMe,
    index: Int,
    onAsk: (String) -> Unit,
    flag: Boolean,
    scope: LazyListScope,
) {
    // The stale line comes first, so it sits above the hero card whenever the state is marked
    // stale.
    if (meState.isStale) {
        scope.item(key = "stale") {
            app.attendance.ui.StaleLine()
        }
    }
    scope.item(key = "hero") {
        ProfileCard(employee)
    }
    scope.item(key = "links") {
        myProfileColumn(
            index, onAsk, me
        )
    }
    scope.item(key = "job") {
        employmentSection(
            employee, flag
        )
    }
    scope.item(key = "contact") {
        contactSection(
            employee
        )
    }
    val s: HrPersonal = employee.personal
    // Only facts that have a value are shown.
    val facts = listOf(
        "Gender" to CalendarFormatter.humanize(s.gender),
        "Date of birth" to CalendarFormatter.formatDate(s.dateOfBirth),
        "Marital status" to CalendarFormatter.humanize(s.maritalStatus),
        "Blood group" to s.bloodGroup,
        "Nationality" to s.nationality,
        "Father" to s.father,
        "Mother" to s.mother,
        "Grandfather" to s.grandfather,
        "Spouse" to s.spouse,
        "Personal e-mail" to s.personalEmail,
        "Permanent address" to s.permanentAddress,
        "Current address" to s.currentAddress,
    ).filter {
        it.second.isNotBlank()
    }
    // The personal item is added only when at least one fact survives the blank filter. For
    // example, a profile with only a blood group gives one row, and a profile with none gives no
    // Personal card at all.
    if (facts.isNotEmpty()) {
        scope.item(key = "personal") {
            personalSection(
                facts
            )
        }
    }
    // The emergency card is added only when the employee has at least one contact.
    if (employee.emergencyContacts.isNotEmpty()) {
        scope.item(key = "emergency") {
            emergencySection(
                employee
            )
        }
    }
    scope.item(key = "bank") {
        bankAndIdSection(
            meState, employee
        )
    }
    // The change button appears only when the profile allows change requests.
    if (me.canRequestChanges) {
        scope.item(key = "ask") {
            addAskForChange(
                onAsk, this
            )
        }
    }
}

// The profile details, the card that wraps them,
// and the callbacks that open each section of the staff screens.

@Composable
private fun LazyItemScope.ProfileCard(employee: HrEmployee) {
    // Hero card: an initial avatar, the name in up to two lines, then two optional joined lines
    // and status chips.
    staffCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            initial(employee.name(), 56.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(employee.name(), fontWeight = FontWeight.Bold, fontSize = 18.sp,
                    color = MaterialTheme.colorScheme.onSurface, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Only non-blank parts are joined with " · ". Department alone gives that text,
                // department and location give "department · location", and neither gives a blank
                // line that is then skipped.
                val dept = listOfNotNull(employee.department()?.text()?.takeIf { it.isNotBlank() },
                    employee.location()?.text()?.takeIf { it.isNotBlank() })
                    .joinToString(" · ")
                if (dept.isNotBlank()) Text(dept, color = StaffInk.softColor(), fontSize = 13.sp)
                // The manager part becomes "Reports to <manager>" before joining. So a designation
                // with a manager reads "designation · Reports to manager".
                val role = listOfNotNull(employee.designation()?.text()?.takeIf { it.isNotBlank() },
                    employee.manager()?.text()?.takeIf { it.isNotBlank() }?.let { "Reports to $it" }).joinToString(" · ")
                if (role.isNotBlank()) Text(role, color = StaffInk.softColor(), fontSize = 13.sp)
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Chips appear for a non-blank employee code, for status "probation" and for
                    // notice status "on_notice". The string values must match exactly.
                    if (employee.employeeCode().isNotBlank()) staffChip(employee.employeeCode(), StaffInk.softColor())
                    if (employee.employmentStatus() == "probation") staffChip("On probation", StaffInk.lateColor())
                    if (employee.noticeStatus() == "on_notice") staffChip("On notice", StaffInk.backColor())
                }
            }
        }
    }
}

/**
 * These helpers map each link to its destination string. The same strings are sent to the
 * navigation callback by MyProfileBody.
 */
private fun openRequests(onNavigate: (String) -> Unit) = onNavigate("requests")

private fun openDocuments(onNavigate: (String) -> Unit) = onNavigate("documents")

private fun openTeam(onNavigate: (String) -> Unit) = onNavigate("team")

private fun openApprovals(onNavigate: (String) -> Unit) = onNavigate("approvals")

/**
 * One composable serves both lists. waitingForMe picks which collected flow is shown, which load
 * runs on refresh, and the title.
 */
@Composable
fun RequestsScreen(waitingForMe: Boolean, nav: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val mine by actions.e().collectAsStateWithLifecycle()
    val waiting by actions.f().collectAsStateWithLifecycle()

    // Keyed on waitingForMe and actions, so the lambda given to rememberMine always loads the list
    // currently shown.
    val onRefresh = remember(waitingForMe, actions) {
        {
            if (waitingForMe) actions.c() else actions.a()
            Unit
        }
    }
    val status = rememberMine(actions, onRefresh)
    val requests = if (waitingForMe) waiting else mine
    // Reset the pull flag once the list is no longer refreshing.
    val refresh = remember { mutableStateOf(false) }
    val spinning = requests.isRefreshing
    // When the shown list stops refreshing, the pull flag is cleared, so the next background
    // refresh does not show a spinner.
    LaunchedEffect(spinning) {
        if (!requests.isRefreshing) refresh.value = false
    }
    staffPage(
        title = if (waitingForMe) "Waiting for me" else "My requests",
        onBack = nav.back,
    ) { pad ->
        renderRequestsScreen(status, requests, waitingForMe, actions, refresh, nav, pad)
    }
}

/**
 * With no list value, only a failed state explains itself, and the error message falls back to a
 * pull hint. Otherwise the box stays empty while loading.
 */
@Composable
fun RequestsContent(
    list: HrListState<List<HrRequest>>,
    waitingForMe: Boolean,
    padding: PaddingValues = PaddingValues(16.dp),
    onOpen: (String) -> Unit = {},
) {
    val mine = list.value
    if (mine == null) {
        Box(
            Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            if (list.isError) {
                staffEmpty(
                    icon = Icons.Outlined.Inbox,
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
        // Here waitingForMe is passed on as requestItems' mine parameter.
        requestItems(list, mine, waitingForMe, onOpen)
    }
}

/**
 * Single request page. drafts holds the note text and survives configuration changes through
 * rememberSaveable. failure holds the message text that withdraw or decide returns.
 */
@Composable
fun RequestScreen(id: String, nav: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val work by actions.g().collectAsStateWithLifecycle()
    val page = rememberCoroutineScope()

    val drafts = rememberSaveable { newTextState() }
    val failure = remember { mutableStateOf<String?>(null) }

    // The refresh for rememberMine loads this request by its id through submitDraft.
    val onRefresh = remember(actions, id) {
        { submitDraft(actions, id) }
    }
    val status = rememberMine(actions, onRefresh)
    // The collected detail is used only if it belongs to this id. Otherwise a new RequestDetail
    // built from the id is used, so another request's data is never drawn on this page.
    val detail = work.takeIf { it.requestId == id }
        ?: HrActions.RequestDetail(id)
    staffPage(title = "Request", onBack = nav.back) { padding ->
        RequestScreenContent(status, detail, drafts, page, actions, id, failure, padding)
    }
}

/**
 * ds carries waitingForMe. The pull handler picks refreshAllRequests or refreshMyRequests to match
 * it, and loadingRef is the pull flag that RequestsScreen clears.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun renderRequestsScreen(
    status: HrStatus?,
    requests: HrListState<List<HrRequest>>,
    ds: Boolean,
    hr: HrActions,
    loadingRef: MutableState<Boolean>,
    callbacks: ScreenCallbacks,
    docPadding: PaddingValues
) {
    if (NotMine(status, docPadding)) return
    PullToRefreshBox(
        isRefreshing = loadingRef.value && requests.isLoading,
        onRefresh = {
            loadingRef.value = true
            if (ds) hr.refreshAllRequests() else hr.refreshMyRequests()
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        renderRequestsByState(requests, ds, docPadding, callbacks)
    }
}

@Composable
private fun renderRequestsByState(
    state: HrListState<List<HrRequest>>,
    ds: Boolean,
    docPadding: PaddingValues,
    callbacks: ScreenCallbacks,
) {
    // A tapped row navigates to "request" and passes the request id as the argument.
    RequestsContent(state, ds, docPadding) { body -> callbacks.go("request", body) }
}

private val queueClearIcon = Icons.Outlined.CheckCircle

/** The request list: a stale marker, the empty state and one row per request. */
private fun LazyListScope.requestItems(
    state: HrListState<*>, requests: List<HrRequest>, mine: Boolean, onSelect: (String) -> Unit
) {
  // The stale marker comes first, so saved data is labelled before any rows.
  if (state.stale()) item("stale") {
    Text("Showing saved requests", fontSize = 12.sp, color = StaffInk.faintColor())
  }
  // An approver sees an empty queue; a member sees that nothing was asked yet.
  if (requests.isEmpty()) item("none") {
    // mine carries waitingForMe from RequestsContent. True shows the approver's empty queue, false
    // shows the member's empty list.
    if (mine) staffEmpty(
      queueClearIcon,
      "Nothing waits for you",
      "When someone asks for something you approve, it shows here."
    )
    else staffEmpty(
      Icons.Outlined.Inbox,
      "No requests yet",
      "A change to your profile that needs approval shows here with its state."
    )
  }
  // Rows are keyed by request id, so a row keeps its place and state when the list reorders.
  items(requests, key = { it.id }) { req ->
    Row(
      Modifier.fillMaxWidth()
          .clickable { onSelect(req.id) }
          .padding(12.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
          req.title.ifBlank { "Request" },
          fontSize = 14.sp,
          fontWeight = FontWeight.SemiBold,
          color = MaterialTheme.colorScheme.onSurface,
          maxLines = 1
        )
        // The approver's queue names the requester, and the member's own list names the approver.
        // A blank name falls back to the waiting text.
        val who = if (mine) req.requesterName else req.approverName
        Text(
          who.ifBlank { "Waiting on a member of the team" },
          fontSize = 12.sp,
          color = StaffInk.faintColor(),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis
        )
      }
      staffChip(CalendarFormatter.DateFormatter.formatRequestLabel(req),
          stateTint(req.state))
      Text("›", color = StaffInk.faintColor())
    }
  }
}

/** The request screen's body once its status lets it show: the request with its note, message and actions. */
@Composable private fun RequestScreenContent(
    status: HrStatus?,
    request: HrActions.RequestDetail,
    note: MutableState<String>,
    scope: CoroutineScope,
    actions: HrActions,
    id: String,
    message: MutableState<String?>,
    pad: PaddingValues
) {
  // Nothing of the request is drawn when NotMine returns true.
  if (NotMine(status, pad)) return
  // The request is read from the detail's nested list state. Null means it has not loaded or could
  // not be read.
  val req = request.request.data
  if (req == null) {
    Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
      // Only a failed load explains itself; otherwise the box stays empty.
      if (request.request.failed) {
        staffEmpty(
            icon = Icons.Outlined.Inbox,
            title = "This request could not be read",
            hint = request.request.errorMessage ?: "It may have been taken back.",
        )
      }
    }
    return
  }
  // Both actions run in the page's coroutine scope and store the text they return in message,
  // which RequestContent shows as a note. decide reads note.value when the coroutine starts, so it
  // sends the text typed at that moment.
  Box(Modifier.padding(pad)) {
    RequestContent(
        req,
        "Request",
        request.action,
        message.value,
        note.value,
        { note.value = it },
        onTake = {
          scope.launch { message.value = actions.withdraw(id) }
        },
        onDecide = { approve ->
          scope.launch { message.value = actions.decide(id, approve, note.value) }
        })
  }
}

/**
 * tz is handed to the date formatter for the asked-at time. RequestContent passes null here.
 */
@Composable private fun requestDetailsColumn(
    req: HrRequest, tz: String?
) {
  Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Text(
        req.title.ifBlank { "Request" },
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface
    )
    Row(verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      staffChip(
          CalendarFormatter.DateFormatter.formatRequestLabel(req),
          stateTint(req.state))
      // The "Asked" text is left out when the formatter returns null or blank.
      val submitted =
          CalendarFormatter.DateFormatter.formatDateOrNull(req.askedAt, tz)
      if (!submitted.isNullOrBlank()) Text("Asked $submitted",
          fontSize = 12.sp,
          color = StaffInk.faintColor())
    }
    // Details are split on line breaks and blank lines are dropped. Each remaining line becomes
    // its own Text.
    req.details.lines().filter { it.isNotBlank() }.forEach {
      Text(it, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
    }
    // A non-blank failure adds a line, in the same colour as a rejected state, saying that the
    // change could not be made.
    if (req.failure.isNotBlank()) Text(
        "The change could not be made: ${req.failure}",
        fontSize = 13.sp,
        color = StaffInk.backColor())
  }
}

@Composable private fun requestDetailsContent(req: HrRequest, tz: String?) {
  staffCard(modifier = Modifier.fillMaxWidth()) { requestDetailsColumn(req, tz) }
}

// Numbered list of approval steps; each step gets a status chip
// ("Done", "Now" or "To come") unless its label is blank.
@Composable
private fun renderSteps(request: HrRequest) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        request.steps.forEachIndexed { index, step ->
            val (tint, label) = if (request.status != "approved" && index >= request.currentStep) {
                when {
                    index == request.currentStep && request.isPending -> StaffInk.lateColor() to "Now"
                    request.isPending -> StaffInk.faintColor() to "To come"
                    else -> StaffInk.faintColor() to ""
                }
            } else {
                StaffInk.goodColor() to "Done"
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Steps are numbered from 1. A step without a name shows the formatter's label for
                // its role.
                Text(
                    text = "${index + 1}. ${step.name.ifBlank { CalendarFormatter.roleLabel(step.role) }}",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp
                )
                if (label.isNotBlank()) staffChip(label, tint)
            }
        }
    }
}

@Composable
private fun LazyItemScope.renderDecisionSection(request: HrRequest) {
    Column {
        sectionHeader("Who decides")
        // Same header-above-card layout as Section, but passing elevation 14dp to staffCard
        // instead of padding.
        staffCard(modifier = Modifier.fillMaxWidth(), elevation = 14.dp) { renderSteps(request) }
    }
}

// History of the request: action, who did it, on whose behalf, comment and time.
@Composable
private fun renderTrails(request: HrRequest, fallback: String) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        request.trail.forEach { trail: HrTrail ->
            Column {
                // Example line: an action with actor "A" acting on behalf of "B" reads "<action
                // label> · A (for B)". Blank actor or on-behalf-of parts are left out.
                val name = CalendarFormatter.actionLabel(trail.action)
                val detail = trail.actor
                val middle = if (detail.isBlank()) "" else " · $detail"
                val forPart = if (trail.onBehalfOf.isNotBlank()) " (for ${trail.onBehalfOf})" else ""
                Text(
                    text = "$name$middle$forPart",
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                if (trail.comment.isNotBlank()) {
                    Text(trail.comment, color = StaffInk.softColor(), fontSize = 13.sp)
                }
                // fallback is handed to the time formatter, and a blank result hides the time
                // line.
                val note = CalendarFormatter.timeLabel(trail.time, fallback)
                if (note.isNotBlank()) {
                    Text(note, color = StaffInk.faintColor(), fontSize = 12.sp)
                }
            }
        }
    }
}

/** The request panel: details, steps, what happened, and the note with the decision or take-back buttons. */
@Composable
internal fun RequestContent(
    request: HrRequest,
    fallbackTitle: String,
    action: HrActions.ActionState,
    note: String?,
    draft: String,
    onDraftChange: (String) -> Unit,
    onTake: () -> Unit,
    onDecide: (Boolean) -> Unit,
) {
    // Keyed items in the order head, steps, trail, act. Steps and trail appear only when they have
    // entries.
    LazyColumn {
        item("head") { requestDetailsContent(request, null) }
        if (request.steps.isNotEmpty()) {
            item("steps") { renderDecisionSection(request) }
        }
        if (request.trail.isNotEmpty()) {
            item("trail") {
                Column {
                    sectionHeader("What happened")
                    staffCard(modifier = Modifier.fillMaxWidth(), elevation = 14.dp) {
                        renderTrails(request, fallbackTitle)
                    }
                }
            }
        }
        item("act") {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // A done result, an error and the returned note can all show at once, above any
                // buttons.
                action.done?.let { staffNote(it, color = StaffInk.positive()) }
                action.error?.let { staffNote(it, color = StaffInk.negative()) }
                if (note != null) {
                    staffNote(note)
                }
                // Decision buttons need canDecide, a pending request and no done result yet.
                // Take-back is offered only when decision buttons are not. Once an action reports
                // done, neither set is drawn.
                if (request.canDecide && request.isPending && action.done == null) {
                    TextBox("A note (needed when you do not approve)", draft, onDraftChange, lines = 2)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Do not approve ignores taps while busy. Approve relies on staffButton's
                        // busy state for the same purpose.
                        staffQuietButton(
                            "Do not approve",
                            { if (!action.busy) onDecide(false) },
                            Modifier.weight(1f),
                            color = StaffInk.negative(),
                        )
                        // onDecide(true) sends an approval, and RequestScreenContent attaches the
                        // current draft note to it.
                        staffButton(
                            "Approve",
                            { onDecide(true) },
                            Modifier.weight(1f),
                            busy = action.busy,
                        )
                    }
                } else if (request.canTakeBack && request.isPending && action.done == null) {
                    // The label switches to the in-progress text while busy, and taps are ignored
                    // until the action ends.
                    staffQuietButton(
                        if (action.busy) "Taking it back\u2026" else "Take it back",
                        { if (!action.busy) onTake() },
                        Modifier.fillMaxWidth(),
                        color = StaffInk.negative(),
                    )
                }
            }
        }
    }
}

/**
 * Maps a request state to its chip colour. "rejected", "cancelled" and "approved" have their own
 * colours, and any other value, such as a pending one, gets the late colour.
 */
@Composable
private fun stateTint(status: String): Color {
    val tint: Color = when (status) {
        "rejected" -> StaffInk.backColor()
        "cancelled" -> StaffInk.softColor()
        "approved" -> StaffInk.goodColor()
        else -> StaffInk.lateColor()
    }
    return tint
}

/** The empty text of a page's note. */
private fun newTextState(): MutableState<String> = mutableStateOf("")

/** Reads request [id] for its page. */
private fun submitDraft(actions: HrActions, id: String) {
    // Loads request id, so the shared request-detail flow can move to it. RequestScreen then
    // matches it by requestId.
    actions.loadRequest(id)
}

@Composable
fun MyTeamContent(
    team: HrListState<HrTeam>,
    padding: PaddingValues = PaddingValues(16.dp),
    open: (String) -> Unit = {},
) {
    // With no team value, the box shows an error notice only when loading failed. Otherwise it
    // stays empty.
    val data = team.value
    if (data == null) {
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            if (team.failed) {
                staffEmpty(
                    icon = Icons.Outlined.Groups,
                    title = "Your team could not be read",
                    detail = team.errorMessage ?: "Pull down to try again.",
                )
            }
        }
        return
    }
    // Only one card is expanded at a time; this holds that card's id, or "" when all are
    // collapsed, and survives configuration changes.
    val openQueueId = rememberSaveable { mutableStateOf("") }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The expanded-card state is shared by all cards through teamSections.
        teamSections(team, data, openQueueId, open)
    }
}

/**
 * Inner team page for a given status and flow. teamFetched marks a user pull, so the spinner shows
 * only after one while the team is loading.
 */
@Composable
private fun MyTeamScreen(
    myStatus: HrStatus?,
    actions: HrActions,
    teamFlow: StateFlow<HrListState<HrTeam>>,
) {
    var teamFetched by remember { mutableStateOf(false) }
    val team by teamFlow.collectAsState()
    val uriHandler = LocalUriHandler.current
    // NotMine gets the scaffold padding. return@Scaffold leaves only the content lambda when it
    // draws a notice.
    Scaffold { pad ->
        if (NotMine(myStatus, pad)) return@Scaffold
        // The pull handler sets the flag before loadTeam, so the spinner appears as soon as
        // loading starts.
        PullToRefreshBox(
            isRefreshing = teamFetched && team.loading,
            onRefresh = {
                teamFetched = true
                actions.loadTeam()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // A link that cannot be opened is ignored.
            MyTeamContent(team, pad, { link -> runCatching { uriHandler.openUri(link) } })
        }
    }
}

private fun LazyListScope.teamSections(
    teams: HrListState<HrTeam>,
    team: HrTeam,
    expanded: MutableState<String>,
    onOpenLink: (String) -> Unit,
) {
    // The stale banner and the empty-team text come before any group.
    if (teams.isStale) item(key = "stale") { StaleBanner() }
    if (team.isEmpty) item(key = "none") {
        Text("No team yet — once you're assigned to one, its members show here.", color = StaffInk.softColor())
    }
    // Groups come in the fixed order lead, reports, mates. A missing lead gives an empty list, and
    // empty groups get no header.
    for ((title, people) in listOf(
        "My lead" to listOfNotNull(team.lead),
        "People I lead" to team.reports,
        "My team mates" to team.mates,
    )) {
        if (people.isEmpty()) continue
        // Header keys are "h-" plus the group title, so the three headers never collide with each
        // other or with the card keys.
        item(key = "h-$title") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, color = StaffInk.softColor(), fontSize = 12.sp)
                Spacer(Modifier.width(6.dp))
                Text("${people.size}", color = StaffInk.mutedColor(), fontSize = 12.sp)
            }
        }
        // Card keys combine the group title and the person id, so someone in two groups gets two
        // distinct items. Tapping card X while X is open clears the state to "" and closes it.
        // Tapping it while Y is open makes X the only open card.
        items(people, key = { "$title-${it.id}" }) { card ->
            // Tapping a card toggles its contact actions.
            PersonCard(
                card,
                showActions = expanded.value == card.id,
                onOpen = { expanded.value = if (expanded.value == card.id) "" else card.id },
                onContact = onOpenLink,
            )
        }
    }
}

/** A person row: avatar, name, role · team · location (else the joined date); phone/e-mail quick actions when [showActions] is set. */
@Composable
private fun PersonCard(card: HrCard, showActions: Boolean, onOpen: () -> Unit, onContact: (String) -> Unit) {
    // The subtitle joins the non-blank role, team and location with " · ". When all three are
    // blank, the formatted join date is shown instead.
    StaffCard(onClick = onOpen) {
        Column {
            TitleRow(
                title = card.name,
                subtitle = listOf(card.role, card.team, card.location)
                    .filter { it.isNotBlank() }.joinToString(" · ")
                    .ifBlank { CalendarFormatter.formatDate(card.joinDate) },
                leading = { initial(card.name, 40.dp) },
            )
            if (showActions) {
                Spacer(Modifier.height(10.dp))
                // The note about a missing phone and e-mail appears only when both are blank. The
                // button row is still drawn and stays empty.
                if (card.phone.isBlank() && card.email.isBlank()) {
                    Text("No phone or e-mail on their profile.", color = StaffInk.softColor(), fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (card.phone.isNotBlank()) {
                        // The tel: link keeps only digits and '+'. For example, "+1 (555)
                        // 010-2000" becomes "tel:+15550102000", and the original text stays as the
                        // button label.
                        staffQuietButton(card.phone, { onContact("tel:${card.phone.filter { it.isDigit() || it == '+' }}") }, modifier = Modifier.weight(1f), leadingIcon = Icons.Filled.Call)
                    }
                    if (card.email.isNotBlank()) {
                        staffQuietButton("E-mail", { onContact("mailto:${card.email}") }, modifier = Modifier.weight(1f), leadingIcon = Icons.Filled.Email)
                    }
                }
            }
        }
    }
}

/** The team page as the HR section opens it. */
@Composable
fun MyTeamScreen(nav: ScreenCallbacks) {
    val actions = koinInject<HrActions>()
    val team by actions.team.collectAsStateWithLifecycle()
    val clipboard = LocalClipboardManager.current
    // wanted opens the share dialog. It is also cleared by the effect below whenever team loading
    // ends.
    var wanted by remember { mutableStateOf(false) }
    // The work profile says whether the user leads anyone, which gives the right to share reports.
    val status = rememberMine(actions) { actions.loadTeam(); actions.loadMe(); Unit }
    // The refresh passed to rememberMine loads both the team and the work profile, because
    // canShareReports reads reportCount from the profile.
    LaunchedEffect(team.loading) { if (!team.loading) wanted = false }
    staffPage("My team", nav.back) { padding ->
        Column(Modifier.padding(padding)) {
            // Only users with at least one report see the share button. Everyone else sees the
            // read-only note.
            if (StaffLabels.canShareReports) {
                staffButton("Share report", AppIcons.Share, Modifier.fillMaxWidth()) { wanted = true }
            } else {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("Reports exported by administrator · read-only", style = MaterialTheme.typography.bodySmall)
                }
            }
            // weight(1f) gives the inner page all the height left under the button, so its lazy
            // list scrolls in bounded space.
            Box(Modifier.weight(1f)) { MyTeamScreen(status, actions, actions.team) }
        }
        // The chosen range and zone go to shareReport. On success the report text is copied to the
        // clipboard, and on Failed the problem message is copied instead.
        if (wanted) {
            chooseRange("Share report", { wanted = false }) { range, zone ->
                when (val done = actions.shareReport(range, null, zone)) {
                    is Failed -> clipboard.setText(AnnotatedString(done.problem.message()))
                    is HrActions.Report -> clipboard.setText(AnnotatedString(done.text))
                }
            }
        }
    }
}

/** What the staff pages offer the user. */
internal object StaffLabels {
    /** Leads (people report to them) share their team's report; the others read what the administrator exports. */
    val canShareReports: Boolean
        /**
         * The getter is composable: each read injects HrActions and collects meState. Missing data
         * counts as 0 reports, so the answer is false until the profile loads.
         */
        @Composable get() = (koinInject<HrActions>().meState.collectAsStateWithLifecycle().value.data?.reportCount ?: 0) > 0
}

/** Asks for the days of a report (this month so far by default) and hands them on with the device's zone. */
@Composable
fun chooseRange(title: String, onDismiss: () -> Unit, onChosen: suspend (HrRange, String) -> Unit) {
    // today is fixed for the dialog's lifetime, so the defaults do not move if it stays open past
    // midnight.
    val today = remember { java.time.LocalDate.now() }
    // Both fields hold ISO date strings. By default From is the first of the current month and To
    // is today.
    var from by remember { mutableStateOf(today.withDayOfMonth(1).toString()) }
    var to by remember { mutableStateOf(today.toString()) }
    // busy disables Share after the first tap, so one dialog cannot start two shares.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The range is valid when both strings parse and To is not before From. Equal days pass, and
    // any text that does not parse makes it invalid rather than throwing.
    val valid = runCatching { !java.time.LocalDate.parse(to).isBefore(java.time.LocalDate.parse(from)) }.getOrDefault(false)
    // Share launches onChosen with the system zone id and dismisses the dialog only after onChosen
    // returns. Cancel and outside taps dismiss at once.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DayField("From", from) { from = it }
                DayField("To", to) { to = it }
                if (!valid) Text("Give two days, the second not before the first.", color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(enabled = valid && !busy, onClick = {
                busy = true
                scope.launch { onChosen(HrRange(from, to), java.time.ZoneId.systemDefault().id); onDismiss() }
            }) { Text("Share") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
fun SectionContent(content: @Composable () -> Unit) {
    Column {
        content()
    }
}

/**
 * Documents entry point. showBs is the pull flag. pendingRemove and pendingDoc go to
 * renderDocumentsScreen as disableScroll and disableToggle, so by position they become the opening
 * id and the message.
 */
@Composable
fun showMyDocumentsScreen(focusId: String?, callbacks: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val documents = actions.state().collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    val coroutineScope = rememberCoroutineScope()
    val showBs = remember { mutableStateOf(false) }
    val pendingDoc = remember { mutableStateOf<String?>(null) }
    val pendingRemove = remember { mutableStateOf<String?>(null) }
    val status = rememberMine(actions) { actions.refreshDocuments(); Unit }
    // loading is read once per composition to key the effect below. The effect body checks the
    // current value again before clearing the flag.
    val loading = documents.value.isLoading()
    // Hide the sheet once loading has finished.
    LaunchedEffect(loading) {
        if (!documents.value.isLoading()) {
            showBs.value = false
        }
    }
    staffPage("My documents", callbacks.back) { padding ->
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
    // A null list, from either a missing value or missing items, shows the error notice only when
    // the state has an error. Otherwise the box stays empty.
    val documents = docs.value()
    val list = documents?.items()
    if (list == null) {
        Box(Modifier.fillMaxWidth().padding(padding), contentAlignment = Alignment.Center) {
            if (docs.hasError()) {
                val message = docs.errorMessage() ?: "Pull down to try again."
                staffEmpty(
                    Icons.Outlined.Description,
                    "Your documents could not be read",
                    message
                )
            }
        }
        return
    }
    // Saved across configuration changes and handed to documentItems as pendingRemoval.
    val selectedState = rememberSaveable { createEmptyState() }
    val arrangement = Arrangement.spacedBy(10.dp)
    // The item builder is remembered on every input, so it is rebuilt whenever any of them
    // changes. Arguments go to documentItems by position: said as message, opening as openingId,
    // focusId as removingId and showBs as canEdit.
    val content: LazyListScope.() -> Unit = remember(
        docs, list, said, onOpen, focusId, opening, showBs, selectedState, onRemove
    ) {
        { documentItems(docs, said, list, onOpen, opening, focusId, showBs, selectedState, onRemove) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = padding,
        verticalArrangement = arrangement,
        content = content
    )
}

@Composable
private fun renderDocumentsList(
    status: HrStatus?,
    ds: String?,
    docPadding: PaddingValues,
    scope: CoroutineScope,
    hr: HrActions,
    linkHandler: UriHandler,
    documents: State<HrListState<HrDocuments>>,
    disableScroll: MutableState<String?>,
    disableToggle: MutableState<String?>
) {
    // Opening runs in the page scope. disableScroll holds the opening id and disableToggle the
    // message while the task runs.
    val onToggle: (HrDocument) -> Unit = { doc ->
        scope.launch {
            openDocument(doc, hr, disableScroll, disableToggle, linkHandler)
        }
    }
    // Removal runs in the page scope and reports through disableToggle, the same state that
    // opening uses for its message.
    val onRemove: (HrDocument) -> Unit = { doc ->
        scope.launch {
            deleteDocument(hr, doc, disableToggle)
        }
    }
    // A null status counts as inactive, which reaches documentItems as canEdit false.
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
    documents: State<HrListState<HrDocuments>>,
    ds: String?,
    scope: CoroutineScope,
    linkHandler: UriHandler,
    disableScroll: MutableState<String?>,
    disableToggle: MutableState<String?>,
    docPadding: PaddingValues
) {
    // The status screen replaces the content when it has something to show.
    if (NotMine(status, docPadding)) return
    // The spinner shows only after a user pull while documents are loading. showMyDocumentsScreen
    // clears the flag when loading ends.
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

/**
 * The stale line, then the message note, then the shared empty-state item when the list is empty,
 * then one row per document.
 */
private fun LazyListScope.documentItems(
    state: HrListState<*>,
    message: String?,
    documents: List<HrDocument>,
    onOpen: (HrDocument) -> Unit,
    openingId: String?,
    removingId: String?,
    canEdit: Boolean,
    pendingRemoval: MutableState<String?>,
    onRemove: (HrDocument) -> Unit
) {
    if (state.isStale) {
        item("stale") { app.attendance.ui.StaleLine() }
    }
    if (message != null) {
        item("said") { staffNote(message) }
    }
    if (documents.isEmpty()) {
        item("none", content = StaffSideSingletons.noDocumentsLambda)
    }
    // Rows are keyed by document id. Blank opening or removing ids become "" before being handed
    // to each row.
    items(documents.size, key = { documents[it].id }) { index ->
        DocumentListItem(documents, onOpen, removingId.orEmpty(), openingId.orEmpty(), canEdit, pendingRemoval, onRemove).invoke(this, index)
    }
}

/** Opens [doc]'s file through [handler]; [opening] holds its id meanwhile, [said] what went wrong. */
private suspend fun CoroutineScope.openDocument(doc: HrDocument, hr: HrActions, opening: MutableState<String?>, said: MutableState<String?>, handler: UriHandler) =
    OpenDocumentTask(doc, hr, opening, said, handler)(this)

/** Removes [doc]; [said] tells how it went. */
private suspend fun CoroutineScope.deleteDocument(hr: HrActions, doc: HrDocument, said: MutableState<String?>) =
    RemoveDocumentTask(hr, doc, said)(this)

internal fun setText(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun MutableState<String?>.setSelectedKey(key: String?) {
    value = key
}


/* ═══════════════ 2) Asking for a change ═══════════════ */

private fun readFlagB(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlagB(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun <T> readAnswerState(state: MutableState<T>): T = state.value

private fun <T> writeAnswerState(state: MutableState<T>, value: T) {
    state.value = value
}

private fun <T> readAnswer(state: MutableState<T>): T = state.value

private fun <T> writeAnswer(state: MutableState<T>, value: T) {
    state.value = value
}

/** [text] as the change form's sections call it, with the typing handler last. */
@Composable
private fun EditProfileText(fields: Map<String, HrField>, key: String, value: String, lines: Int = 1, onChange: (String) -> Unit) =
    text(fields, key, value, onChange, lines)

/** Labelled edit field with its flag note; draws nothing when the profile has no such field. */
@Composable
private fun text(
    fields: Map<String, HrField>,
    field: String,
    value: String,
    onChange: (String) -> Unit,
    lines: Int = 1,
    hint: String = "",
) {
    // Fields missing from the profile's field map draw nothing. This is how the form hides what
    // the office does not allow.
    val entry = fields[field] ?: return
    Column {
        // An empty hint becomes null, so TextBox gets no placeholder rather than an empty one.
        TextBox(entry.label, value, onChange, lines = lines, placeholder = hint.ifEmpty { null })
        // The tag reads "Changes at once" only when the field's flag is exactly "direct". Any
        // other flag shows "Needs approval".
        Tag(entry.flag == "direct")
    }
}

/** A field's note from the office; nothing when blank. */
@Composable
private fun FieldDetails(text: String) {
    // Indented to line up under the field above it. A blank text draws nothing.
    if (text.isNotBlank()) Text(text, color = StaffInk.softColor(), fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp, top = 2.dp))
}

// ---------- my profile ----------

@Composable
fun EditProfileScreen(nav: ScreenCallbacks) {
    // Change-form entry point. busy, told and answer live here, and editProfileScreen reads and
    // writes them through saveChange.
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val state by actions.b().collectAsStateWithLifecycle()
    // The refresh for rememberMine reloads the profile only if it is missing or failed.
    val reload = remember(actions) { { reloadIfMissing(actions) } }
    val status = rememberMine(actions, reload)
    val cs = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val told = remember { mutableStateOf<HrActions.HrChangeResult<HrChangeAnswer>?>(null) }
    val answer = remember { mutableStateOf<HrChangeAnswer?>(null) }

    val me = state.a()
    // The employee id keys the draft, so a reload of the same employee keeps the user's edits
    // while a different employee gets a fresh draft.
    val employeeId = me?.a()?.a()
    // Rebuilt only when the employee id changes.
    val draft = remember(employeeId) { me?.let(::HrChangeDraft) }

    // Busy, told and answer go in as states, so the page reads the current value at call time
    // and its writes recompose this screen.
    staffPage("Ask for a change", nav.back) { editProfileScreen(status, me, draft, nav, cs, actions, busy, told, answer, it) }
}

@Composable
private fun Tag(direct: Boolean) {
    // Green "Changes at once" for direct fields and late-coloured "Needs approval" for the rest,
    // indented under the field.
    Text(
        text = if (direct) "Changes at once" else "Needs approval",
        modifier = Modifier.padding(start = 4.dp, top = 2.dp),
        color = if (direct) StaffInk.goodColor() else StaffInk.lateColor(),
        fontSize = 11.sp
    )
}

private fun reloadIfMissing(actions: HrActions) {
    val s: HrListState<HrMe> = actions.meState.value
    // A loaded, error-free profile is kept, so the form is not reset by a reload on entry.
    if (s.data == null || s.isError) {
        actions.refreshMe()
    }
}

private fun showRequests(callbacks: ScreenCallbacks) {
    callbacks.go("requests", null)
}

/**
 * A draft with no change sets a "Nothing was changed" result at once and makes no call. Otherwise
 * it marks busy, awaits requestChange, stores the result, stores the answer only when the result
 * carries a value, and then clears busy. An earlier answer is kept when the new result has none.
 */
private fun saveChange(
    draft: HrChangeDraft,
    scope: CoroutineScope,
    resultState: MutableState<HrActions.HrChangeResult<HrChangeAnswer>?>,
    actions: HrActions,
    busyState: MutableState<Boolean>,
    answerState: MutableState<HrChangeAnswer?>,
) {
    val change = draft.buildChange()
    if (change == null) {
        writeAnswerState(
            resultState, HrActions.HrChangeResult(
                ok = false,
                message = "Nothing was changed"
            )
        )
    } else {
        scope.launch {
            writeFlagB(busyState, true)
            val result = actions.requestChange(change)
            writeAnswerState(resultState, result)
            result.value?.let {
                writeAnswer(
                    answerState, it
                )
            }
            writeFlagB(busyState, false)
        }
    }
}

@Composable
private fun editProfileScreen(
    status: HrStatus?,
    me: HrMe?,
    draft: HrChangeDraft?,
    callbacks: ScreenCallbacks,
    scope: CoroutineScope,
    actions: HrActions,
    flagState: MutableState<Boolean>,
    resultState: MutableState<HrActions.HrChangeResult<HrChangeAnswer>?>,
    answerState: MutableState<HrChangeAnswer?>,
    padding: PaddingValues,
) {
    // The notice from NotMine replaces the form.
    if (NotMine(status, padding)) return
    // Blank page until the profile and its draft are available.
    if (me == null || draft == null) {
        Box(Modifier.fillMaxSize())
        return
    }
    val busy: Boolean = readFlagB(
        flagState
    )
    val result: HrActions.HrChangeResult<HrChangeAnswer>? = readAnswerState(
        resultState
    )
    val message: String? = result?.message
    // A 409 result code, which is HTTP Conflict, is passed on as the conflict flag.
    val conflict: Boolean = result?.code == 409
    val answer: HrChangeAnswer? = readAnswer(
        answerState
    )
    val onShowRequests = { showRequests(callbacks) }
    val onBack: () -> Unit = callbacks.back
    // Save runs saveChange with the same states this screen reads, so the result, busy flag and
    // answer show on the next recomposition.
    val onSave = {
        saveChange(
            draft, scope, resultState, actions, flagState, answerState
        )
    }
    EditProfileContent(
        me,
        draft,
        busy,
        message,
        conflict,
        answer,
        padding,
        onShowRequests,
        onBack,
        onSave
    )
}

private fun nothing() {
}

private fun nothingElse() {
}

private fun nothingAtAll() {
}

/**
 * These setters write straight to the draft. The draft keeps the values across recompositions
 * because it is remembered per employee id.
 */
private fun setPhone(draft: HrChangeDraft, value: String) {
    draft.phone = value
}

private fun setEmail(draft: HrChangeDraft, value: String) {
    draft.email = value
}

@Composable
private fun addContactSection(
    draft: HrChangeDraft,
    map: Map<String, HrField>,
    scope: LazyItemScope,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        sectionHeader(
            "Contact"
        )
        // Keys "phone" and "email" must exist in the field map, or that box is not drawn.
        EditProfileText(
            map, "phone", draft.phone
        ) {
            setPhone(
                draft, it
            )
        }
        EditProfileText(
            map, "email", draft.email
        ) {
            setEmail(
                draft, it
            )
        }
    }
}

private fun assignText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextChecked(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextAlt(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextAltChecked(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextLast(state: MutableState<String>, value: String) {
    state.value = value
}

// Personal-details section of the staff profile form: gender, date of birth and marital status,
// then the free-text personal fields and the two address fields, each bound to its draft value.
@Composable
private fun PersonalInfoSection(
    fields: Map<String, HrField>,
    draft: HrChangeDraft,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        sectionHeader("Personal")
        // Each personal field needs its "personal." entry in the field map to appear. Its draft
        // key is read with getValue, which throws NoSuchElementException if personalFields lacks
        // that key.
        fields["personal.gender"]?.let { f ->
            val v = draft.personalFields.getValue("gender")
            Column {
                Text(f.label, color = StaffInk.softText, fontSize = 13.sp)
                Row(
                    Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (choice in listOf("female", "male", "other")) {
                        // A chip is selected when the draft value equals its choice. Tapping sets
                        // that choice, and tapping the selected chip again keeps it.
                        choiceChip(CalendarFormatter.DateFormatter.label(choice), v.value == choice) { assignText(v, choice) }
                    }
                }
                FieldDetails(f.details)
            }
        }
        fields["personal.dob"]?.let { f ->
            val v = draft.personalFields.getValue("dob")
            Column {
                DayField(f.label, v.value) { assignTextChecked(v, it) }
                FieldDetails(f.details)
            }
        }
        fields["personal.maritalStatus"]?.let { f ->
            val v = draft.personalFields.getValue("maritalStatus")
            Column {
                Text(f.label, color = StaffInk.softText, fontSize = 13.sp)
                Row(
                    Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    for (choice in listOf("single", "married", "other")) {
                        choiceChip(CalendarFormatter.DateFormatter.label(choice), v.value == choice) { assignTextAlt(v, choice) }
                    }
                }
                FieldDetails(f.details)
            }
        }
        // Each draft key k maps to field key "personal.k", for example "bloodGroup" to
        // "personal.bloodGroup". getValue runs even when the field is hidden, so the draft must
        // hold every listed key.
        listOf("bloodGroup", "nationality", "fatherName", "motherName", "grandfatherName", "spouseName", "personalEmail").forEach { k ->
            val v = draft.personalFields.getValue(k)
            EditProfileText(fields, "personal.$k", v.value) { assignTextAltChecked(v, it) }
        }
        listOf("permanentAddress", "currentAddress").forEach { k ->
            val v = draft.personalFields.getValue(k)
            // Addresses get two-line boxes. Every other personal text field gets one line.
            EditProfileText(fields, "personal.$k", v.value, lines = 2) { assignTextLast(v, it) }
        }
    }
}

/**
 * Replaces the whole entry at index with a copy, so contact must be the current element at that index
 * or edits made since would be lost.
 */
private fun updateContactName(draft: HrChangeDraft, index: Int, contact: HrContact, text: String) {
    draft.contacts.set(index, contact.copy(name = text))
}

private fun updateContactRelation(draft: HrChangeDraft, index: Int, contact: HrContact, text: String) {
    // Same rule as the name update: contact must still be the entry at index, or edits made since
    // would be lost.
    draft.contacts.set(index, contact.copy(relation = text))
}

private fun updateContactPhone(draft: HrChangeDraft, index: Int, contact: HrContact, text: String) {
    draft.contacts.set(index, contact.copy(phone = text))
}

private fun removeContact(draft: HrChangeDraft, index: Int) {
    // Removing shifts later contacts down by one, so any index captured before the removal now
    // points one entry further on.
    draft.contacts.removeAt(index)
}

/**
 * index and contact are captured from the composition that drew this card, so each edit replaces
 * the entry at that index with a copy of the captured contact.
 */
@Composable
private fun contactEditor(contact: HrContact, draft: HrChangeDraft, index: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextBox("Name", contact.name, { updateContactName(draft, index, contact, it) })
        TextBox(
            label = "Who they are to you",
            value = contact.relation,
            onChange = { updateContactRelation(draft, index, contact, it) },
            placeholder = "Mother, husband, friend"
        )
        TextBox("Phone", contact.phone, { updateContactPhone(draft, index, contact, it) })
        Text(
            "Remove this contact",
            color = StaffInk.backColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { removeContact(draft, index) }.padding(4.dp)
        )
    }
}

private fun addContact(draft: HrChangeDraft) {
    draft.contacts.add(HrContact())
}

private fun LazyListScope.contactsSection(draft: HrChangeDraft, field: HrField) {
    item("emergency") {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            sectionHeader("In an emergency")
            // One card per contact, in draft order, all inside the single "emergency" item.
            for ((index, contact) in draft.contacts.withIndex()) {
                staffCard(Modifier.fillMaxWidth(), padding = 12.dp) { contactEditor(contact, draft, index) }
            }
            // At most five emergency contacts can be added
            if (draft.contacts.size < 5) {
                staffQuietButton("Add a contact", { addContact(draft) }, Modifier.fillMaxWidth())
            }
            // The field's office message appears under the contacts and the add button, and is
            // hidden when blank.
            FieldDetails(field.message)
        }
    }
}

private fun updateBank(draft: HrChangeDraft, text: String) {
    draft.bankName = text
}

private fun updateBranch(draft: HrChangeDraft, text: String) {
    draft.branchName = text
}

private fun updateAccountName(draft: HrChangeDraft, text: String) {
    draft.accountHolderName = text
}

private fun updateAccountNumber(draft: HrChangeDraft, text: String) {
    draft.accountNumber = text
}

private fun LazyListScope.bankDetailsSection(draft: HrChangeDraft, field: HrField) {
    item("bank") {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            sectionHeader("Bank details")
            // These boxes start from the draft's values. The text tells the user that empty boxes
            // leave the details on file unchanged.
            Text(
                "Enter the new details. The ones on file are never shown here. Leave these empty to keep them as they are.",
                color = StaffInk.softColor(),
                fontSize = 13.sp
            )
            TextBox("Bank", draft.bankName, { updateBank(draft, it) })
            TextBox("Branch", draft.branchName, { updateBranch(draft, it) })
            TextBox("Name on the account", draft.accountHolderName, { updateAccountName(draft, it) })
            TextBox("Account number", draft.accountNumber, { updateAccountNumber(draft, it) })
            FieldDetails(field.message)
        }
    }
}

// Last item of the profile form: message, shortcut to the requests list and the save button.
@Composable
private fun renderSaveSection(
    message: String?,
    showRequests: Boolean,
    onSeeRequests: () -> Unit,
    onSave: () -> Unit,
    canSave: Boolean
) {
    // The message shows in the error colour whatever it says, including the "Nothing was changed"
    // result. The requests shortcut appears only when showRequests is true.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (message != null) {
            Text(message, color = MaterialTheme.colorScheme.error)
        }
        if (showRequests) {
            staffQuietButton("See my requests", onSeeRequests, Modifier.fillMaxWidth())
        }
        // The Save button is disabled when canSave is false.
        staffButton("Save", onSave, Modifier.fillMaxWidth(), enabled = canSave)
    }
}

/**
 * Builds the change form as keyed items: contact, personal, the optional emergency and bank items,
 * then save. The keys must stay unique because the sections add their items into this same list.
 */
internal fun LazyListScope.editProfileItems(
    fields: Map<String, HrField>,
    edits: HrChangeDraft,
    message: String?,
    showRequests: Boolean,
    onSeeRequests: () -> Unit,
    onSave: () -> Unit,
    canSave: Boolean
) {
    item("contact") { addContactSection(edits, fields, this) }
    item("personal") { PersonalInfoSection(fields, edits) }
    // Optional sections only appear when the profile carries those fields.
    fields["emergency"]?.let { field -> contactsSection(edits, field) }
    fields["bank"]?.let { field -> bankDetailsSection(edits, field) }
    // Save is added last, so it sits under every section and shows the latest message.
    item("save") { renderSaveSection(message, showRequests, onSeeRequests, onSave, canSave) }
}
