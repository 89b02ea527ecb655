/*
 * Extends a lazy list scope so a screen can emit one header item followed by one keyed item per
 * card, with the card's look left to the caller's composable.
 */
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

/** A titled group of cards on the team list: a header with the count when there is more than one, then the cards. */
internal fun LazyListScope.teamCardGroup(
    cards: List<HrCard>,
    title: String,
    cardContent: @Composable (HrCard) -> Unit,
) {
    // The count appears only above one card, so three cards titled "Pending" give "Pending (3)"
    // and one card gives "Pending"; an empty list still emits the bare header.
    item { sectionHeader(if (cards.size > 1) "$title (${cards.size})" else title) }
    // Prefixing the title keeps keys distinct when the same card id sits in two groups of one
    // list, since lazy lists require unique keys; ids must still be unique within a group.
    items(cards, key = { card -> "$title-${card.id}" }) { card -> cardContent(card) }
}
