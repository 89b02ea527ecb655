/*
 * Renders two Compose screens: the detail view of one HR request and a list of the user's team
 * members. RequestContent holds no state of its own. The note text, any answer to show and the
 * decision and take-back callbacks all come from the caller. MyTeamScreen gets HrActions through
 * Koin and collects its team state with the lifecycle. A local flag decides when the range chooser
 * for sharing a report is open, and the shared result goes to the clipboard.
 */
package app.calendar

import P.av_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.HrActions
import org.koin.compose.koinInject
import staff.ui.staffEmpty
import staff.ui.staffPage

@Composable
fun RequestContent(
    state: HrActions.RequestState,
    note: String = "",
    onNote: (String) -> Unit = {},
    said: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    tz: String? = null,
    onDecide: (Boolean) -> Unit = {},
    onTakeBack: () -> Unit = {},
) {
    // A null request covers both a load still in progress and a failed load, so the centred box is
    // shown in either case.
    val request = state.request.data
    if (request == null) {
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Only a failed load explains itself; otherwise the box stays empty.
            if (state.request.failed) {
                staffEmpty(
                    icon = av_2.a(K.a.d_2.a),
                    title = "This request could not be read",
                    hint = state.request.message ?: "It may have been taken back.",
                )
            }
        }
        // The early return stops the list below from being built against a missing request.
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item("head") {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The eyebrow gets an uppercase first character, so "leave" shows as "Leave". The
                // status chip turns underscores into spaces, so "in_review" shows as "in review",
                // and the id chip is prefixed with "#".
                HeaderBlock(
                    icon = if (request.isLeave) AppIcons.Calendar else AppIcons.ClipboardList,
                    tone = statusTone(request.status),
                    eyebrow = request.kind.replaceFirstChar { it.uppercase() },
                    title = request.title,
                    subtitle = request.role,
                    chips = listOf("#${request.cloudId}", request.status.replace("_", " "), StaffLabels.managerName),
                )
                // Only null hides the answer card, so an empty string still shows an empty card.
                if (said != null) {
                    AnswerCard(text = said)
                }
                outcomeCard(request, tz)
            }
        }
        // managerId is nullable, and a null, zero or negative value all hide the decision card
        // even when the request needs action.
        if (request.needsAction && request.managerId != null && request.managerId > 0) {
            item("decide") {
                DecisionCard(
                    request = request,
                    note = note,
                    state = state,
                    onNote = onNote,
                    onBack = onTakeBack,
                    onDecide = onDecide,
                )
            }
        }
        // The audit rows use string templates, so null ids or flags show as the text "null" rather
        // than being left out.
        item("audit") {
            DetailsExpander("Technical details (audit)") {
                DetailsTable(
                    listOf(
                        "cloudLogId" to "${request.cloudId}",
                        "type" to request.kind,
                        "status" to request.status,
                        "startDateVal" to request.startTime,
                        "endDateVal" to request.endTime,
                        "senderId" to "${request.senderId}",
                        "managerId" to "${request.managerId}",
                        "senderGroupId" to "${request.senderGroupId}",
                        "isPaid" to "${request.isPaid}",
                        "demo" to "${state.isDemo}",
                        "source" to state.source,
                    )
                )
            }
        }
    }
}

@Composable
fun MyTeamScreen(nav: ScreenCallbacks) {
    val actions = koinInject<HrActions>()
    val team by actions.team.collectAsStateWithLifecycle()
    val clipboard = LocalClipboardManager.current
    // Setting this flag opens the range chooser, and it is cleared again when the chooser is
    // dismissed or a team load finishes.
    var wanted by remember { mutableStateOf(false) }

    val mine = rememberMine(actions) { refreshAfterAction(actions) }
    // The effect is keyed on the loading flag, so it runs on first composition and on every
    // change. Whenever loading is false, it closes any open chooser.
    LaunchedEffect(team.loading) { if (!team.loading) wanted = false }

    staffPage("My team", nav.back) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            statusCard(mine.status, mine.eyebrow, mine.tone)
            // Without share permission, a read-only note takes the place of the share button.
            if (StaffLabels.canShareReports) {
                staffButton("Share report", AppIcons.Share, Modifier.fillMaxWidth()) { wanted = true }
            } else {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("Reports exported by administrator · read-only", style = AppTypography.bodySmall)
                }
            }
            Text("TEAM MEMBERS", style = AppTypography.labelSmall, color = MaterialTheme.colorScheme.primary)
            // return@Column leaves only this Column lambda, so a non-null result skips both the
            // member rows and the range chooser below.
            if (presentList1(team) != null) return@Column
            team.rows.forEach { member -> teamMemberRow(member) }
            if (wanted) {
                // The share result goes only to the clipboard. A Failed result copies its problem
                // message, and a Report copies its text, so a failure still replaces whatever the
                // clipboard held before.
                chooseRange("Share report", { wanted = false }) { range, zone ->
                    when (val done = actions.shareReport(range, null, zone)) {
                        is Failed -> clipboard.setText(AnnotatedString(done.problem.message()))
                        is HrActions.Report -> clipboard.setText(AnnotatedString(done.text))
                    }
                }
            }
        }
    }
}
