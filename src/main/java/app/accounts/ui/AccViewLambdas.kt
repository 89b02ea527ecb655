/*
 * Holds fixed Compose pieces for the accounts lists as ready-made function values: loading lines,
 * section headers, a draft chip, a cart icon patch, placeholder boxes and empty-state messages.
 * Each public value only forwards to a private render function, so its look is changed in that
 * function. Values that take a LazyItemScope have the same type as the content of a lazy-list
 * item, and those that also take an Int match per-index item content.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.attendance.ui.StaleLine
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.ShoppingCart
import staff.ui.StaffInk
import staff.ui.ghost
import staff.ui.iconPatch
import staff.ui.sectionHeader
import staff.ui.staffChip
import staff.ui.staffEmpty
import staff.ui.staffNote

// Composable lambdas shared by the accounts screens; each one is created once
// and handed out again on every read.
object AccViewLambdas {
    /**
     * This value, secondLoadingIndicator and pendingIndicator are separate values that all draw
     * the same StaleLine.
     */
    val loadingIndicator: @Composable (LazyItemScope) -> Unit = { renderLoadingIndicator(it) }

    /**
     * Having no scope parameter, this and draftLabel fit any composable slot, such as an icon or
     * label argument, not just a lazy-list item.
     */
    val iconLabel: @Composable () -> Unit = { renderIconLabel() }

    val notSentLabel: @Composable (LazyItemScope) -> Unit = { renderNotSentLabel(it) }

    val draftLabel: @Composable () -> Unit = { renderDraftLabel() }

    val myClaimsLabel: @Composable (LazyItemScope) -> Unit = { renderMyClaimsLabel(it) }

    /**
     * Its shape matches the per-index content of an items(count) call, so one value fills every
     * placeholder row of a loading list.
     */
    val largeSpacer: @Composable (LazyItemScope, Int) -> Unit =
        { columns, idx -> renderLargeSpacer(columns, idx) }

    val noClaimsMessage: @Composable (LazyItemScope) -> Unit = { renderNoClaimsMessage(it) }

    val secondLoadingIndicator: @Composable (LazyItemScope) -> Unit = { renderSecondLoadingIndicator(it) }

    /**
     * Same shape as largeSpacer but shorter, so three placeholder rows take 3 × 52 = 156 dp.
     */
    val smallSpacer: @Composable (LazyItemScope, Int) -> Unit =
        { columns, idx -> renderSmallSpacer(columns, idx) }

    val noExpenseHeadsMessage: @Composable (LazyItemScope) -> Unit = { renderNoExpenseHeadsMessage(it) }

    val pendingIndicator: @Composable (LazyItemScope) -> Unit = { renderPendingIndicator(it) }

    val nothingPendingMessage: @Composable (LazyItemScope) -> Unit = { renderNothingPendingMessage(it) }

    val noBillMessage: @Composable (LazyItemScope) -> Unit = { renderNoBillMessage(it) }

    @Composable
    private fun renderLoadingIndicator(scope: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun renderIconLabel() {
        val icon = Icons.Outlined.ShoppingCart
        // The tint is read from the current theme, so the patch follows a light or dark color
        // scheme.
        val tint = MaterialTheme.colorScheme.primary
        // 38.dp is the size passed to iconPatch for the shopping-cart patch.
        iconPatch(icon, tint, 38.dp)
    }

    @Composable
    private fun renderNotSentLabel(scope: LazyItemScope) {
        sectionHeader("Not sent yet")
    }

    @Composable
    private fun renderDraftLabel() {
        staffChip("Draft", StaffInk.softColor)
    }

    @Composable
    private fun renderMyClaimsLabel(scope: LazyItemScope) {
        sectionHeader("My claims")
    }

    @Composable
    private fun renderLargeSpacer(columns: LazyItemScope, idx: Int) {
        // Every row stretches to the item's full width at a fixed 72 dp, so four rows take 288 dp.
        ghost(Modifier.fillMaxWidth().height(72.dp))
    }

    @Composable
    private fun renderNoClaimsMessage(scope: LazyItemScope) {
        // The empty-state icon, title and body are passed by name, so reordering them cannot swap
        // the title and the body.
        staffEmpty(
            icon = Icons.AutoMirrored.Filled.ReceiptLong,
            title = "No claims yet",
            body = "When you pay for something for the institute, claim it here with a photo of the bill. Someone approves it and the office pays you back."
        )
    }

    @Composable
    private fun renderSecondLoadingIndicator(scope: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun renderSmallSpacer(columns: LazyItemScope, idx: Int) {
        ghost(Modifier.fillMaxWidth().height(52.dp))
    }

    @Composable
    private fun renderNoExpenseHeadsMessage(scope: LazyItemScope) {
        staffEmpty(
            icon = Icons.Outlined.Inbox,
            title = "No expense heads yet",
            body = "The office has to add them in Accounts first."
        )
    }

    @Composable
    private fun renderPendingIndicator(scope: LazyItemScope) {
        StaleLine()
    }

    @Composable
    private fun renderNothingPendingMessage(scope: LazyItemScope) {
        staffEmpty(
            icon = Icons.Outlined.CheckCircle,
            title = "Nothing waits for you",
            body = "When someone claims an expense or enters one that needs approval, it shows here."
        )
    }

    @Composable
    private fun renderNoBillMessage(scope: LazyItemScope) {
        // A one-line staffNote instead of a full staffEmpty block, for a single claim with no
        // attached bill.
        staffNote("No bill was attached to this one.")
    }
}
