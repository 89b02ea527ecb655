package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrActions
import com.selvario.hr.HrCard
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import com.selvario.hr.HrRequest
import com.selvario.hr.HrStatus
import kotlinx.coroutines.flow.StateFlow
import pullrefresh.PullToRefreshBox
import app.attendance.ui.TextBox
import staff.ui.StaffInk
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffNote
import staff.ui.staffQuietButton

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
    LazyColumn {
        item("head") { requestDetailsContent(request, fallbackTitle, this) }
        if (request.steps.isNotEmpty()) {
            item("steps") { renderDecisionSection(request, this) }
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
                // Success and error notes come before the request's own note.
                action.done?.let { staffNote(it, StaffInk.positive()) }
                action.error?.let { staffNote(it, StaffInk.negative()) }
                if (note != null) {
                    staffNote(note)
                }
                // Once an action has finished, the buttons go away so the same request is not sent
                // twice. When both deciding and taking back are allowed, deciding wins.
                if (request.canDecide && request.isPending && action.done == null) {
                    TextBox("A note (needed when you do not approve)", draft, onDraftChange, lines = 2)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        staffQuietButton(
                            "Do not approve",
                            { onDecide(false) },
                            Modifier.weight(1f),
                            color = StaffInk.negative(),
                        )
                        staffButton(
                            "Approve",
                            { onDecide(true) },
                            Modifier.weight(1f),
                            busy = action.busy,
                        )
                    }
                } else if (request.canTakeBack && request.isPending && action.done == null) {
                    staffQuietButton(
                        if (action.busy) "Taking it back\u2026" else "Take it back",
                        onTake,
                        Modifier.fillMaxWidth(),
                        color = StaffInk.negative(),
                    )
                }
            }
        }
    }
}

@Composable
private fun MyTeamScreen(
    myStatus: HrStatus,
    actions: HrActions,
    teamFlow: StateFlow<HrListState<HrMe>>,
) {
    // Stays false until the first pull. It is kept across recomposition but reset when the screen
    // leaves composition.
    var teamFetched by remember { mutableStateOf(false) }
    val team by teamFlow.collectAsState()
    val uriHandler = LocalUriHandler.current
    Scaffold { pad ->
        if (notMine(myStatus, pad)) return@Scaffold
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

/** A titled group of cards on the team list: a header with the count when there is more than one, then the cards. */
internal fun LazyListScope.teamCardGroup(
    cards: List<HrCard>,
    title: String,
    cardContent: @Composable (HrCard) -> Unit,
) {
    // The count appears only for two or more cards, as in "Pending (3)". One card or none shows
    // the bare title.
    item { sectionHeader(if (cards.size > 1) "$title (${cards.size})" else title) }
    // Keys include the title so one card can sit in two groups without a clash, since a LazyColumn
    // rejects duplicate keys. Card 7 under "Pending" and "Done" gets "Pending-7" and "Done-7".
    items(cards, key = { card -> "$title-${card.id}" }) { card -> cardContent(card) }
}
