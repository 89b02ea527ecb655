package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.desktop.DesktopVerticalScrollbar
import com.selvario.accounts.ClaimValidator
import staff.ui.StaffInk
import staff.ui.getTabularTextStyle
import staff.ui.ghost
import staff.ui.staffCard
import staff.ui.staffChip
import staff.ui.staffNote

// Small parts the accounts screens call that no piece of the original holds.

/** The state a draft row shows: not sent yet. */
object StaffStatus {
    const val NOT_SUBMITTED = "draft"
}

/** One row of my claims or drafts: what for, the day and note, the amount and its state. */
@Composable
fun StaffClaimRow(
    date: String,
    chargeType: String,
    description: String,
    amount: Long,
    status: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
) {
    staffCard(modifier, padding = 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    chargeType.ifBlank { "Expense" },
                    fontSize = 15.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    listOf(date, description.takeIf { it != chargeType }.orEmpty()).filter { it.isNotBlank() }.joinToString(" · "),
                    color = StaffInk.soft,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    ClaimValidator.formatAmount(amount, "").ifBlank { "—" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    style = getTabularTextStyle(),
                )
                staffChip(text = ClaimValidator.statusLabel(status), tint = accStateTint(status))
            }
        }
    }
}

/** A grey row where a claim will be, until the first read ends. */
@Composable
fun LazyItemScope.claimPlaceholder() = AccViewLambdas.largeSpacer(this, 0)

@Composable
fun LazyItemScope.loadingIndicator() = AccViewLambdas.loadingIndicator(this)

@Composable
fun LazyItemScope.notSentLabel() = AccViewLambdas.notSentLabel(this)

@Composable
fun LazyItemScope.myClaimsLabel() = AccViewLambdas.myClaimsLabel(this)

/** A short note in place of a list. */
@Composable
fun emptyNote(text: String) {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { staffNote(text) }
}

/**
 * The accounts screens' lists: a LazyColumn with the desktop scrollbar at its right edge.
 * Stands in for app.desktop.DesktopLists / DesktopLazyColumn (called by the screens, missing from
 * the tree; app/desktop belongs to another area): when they land, this goes and the screens import them.
 */
internal object DesktopLists {
    @Composable
    fun lazyColumn(
        modifier: Modifier = Modifier,
        state: LazyListState = rememberLazyListState(),
        contentPadding: PaddingValues = PaddingValues(),
        verticalArrangement: Arrangement.Vertical = Arrangement.Top,
        content: LazyListScope.() -> Unit,
    ) {
        Box(modifier = modifier) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = state,
                contentPadding = contentPadding,
                verticalArrangement = verticalArrangement,
                content = content,
            )
            DesktopVerticalScrollbar(state = state, modifier = Modifier.align(Alignment.CenterEnd))
        }
    }
}

@Composable
internal fun DesktopLazyColumn(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: LazyListScope.() -> Unit,
) = DesktopLists.lazyColumn(modifier, contentPadding = contentPadding, verticalArrangement = verticalArrangement, content = content)
