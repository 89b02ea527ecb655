/*
 * Draws one saved draft claim as a card in a lazy list, chosen by index in drafts. The card shows
 * the formatted amount as its title with a validator summary below, an error line when sendError
 * is non-blank, and two equal-width buttons. Open and Send hand the draft's id back through onOpen
 * and onSend; whether Send is clickable depends only on the caller's enabledIds set, so the class
 * keeps no state of its own.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.TitleRow
import com.selvario.accounts.AccDraft
import com.selvario.accounts.AccStatus
import com.selvario.accounts.ClaimValidator
import staff.ui.StaffInk
import staff.ui.iconPatch
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffQuietButton

private class LazyDraftItem(
    private val drafts: List<AccDraft>,
    private val status: AccStatus,
    private val onOpen: (String) -> Unit,
    private val onSend: (String) -> Unit,
    private val enabledIds: Set<String>,
) {
    @Composable
    fun LazyItemScope.renderDraftItem(index: Int) {
        val draft = drafts.get(index)
        staffCard(
            modifier = Modifier.fillMaxWidth(),
            padding = 12.dp,
        ) {
            Column {
                val resolvedAmount = ClaimValidator.formatAmount(draft.amount, status.currency)
                // If formatAmount yields only blank text, the title falls back to a fixed prompt
                // instead of showing an empty heading.
                val title =
                    if (resolvedAmount.isBlank()) "No amount yet"
                    else resolvedAmount
                // The leading painter switches on draft.isComplete, while both variants share the
                // same tint and 38 dp size.
                TitleRow(
                    title = title,
                    subtitle = ClaimValidator.summary(draft),
                    maxTitleLines = 2,
                    leading = {
                        val painter =
                            if (draft.isComplete) P.at.a(K.a.d_2.a)
                            else P.S_2.a(K.a.d_2.a)
                        iconPatch(painter, StaffInk.instance.softColor(), 38.dp)
                    },
                    subtitlePlaceholder = AccViewLambdas.instance.getDraftLabel(),
                )
                // The error line appears only for a non-blank sendError, so whitespace-only
                // messages stay hidden too.
                if (draft.sendError.isNotBlank()) {
                    Text(
                        text = "Not sent: ${draft.sendError}",
                        modifier = Modifier.padding(top = 8.dp),
                        color = StaffInk.instance.backColor(),
                        fontSize = 12.sp,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // weight(1f) on both buttons splits the row's width evenly between Open and
                    // Send.
                    staffQuietButton(
                        text = "Open",
                        onClick = { onOpen(draft.id) },
                        modifier = Modifier.weight(1f),
                    )
                    // The label reads Send again once sendCount is above zero; the button is
                    // enabled only when enabledIds contains this draft's id.
                    staffButton(
                        text = if (draft.sendCount > 0) "Send again" else "Send",
                        onClick = { onSend(draft.id) },
                        modifier = Modifier.weight(1f),
                        enabled = enabledIds.contains(draft.id),
                    )
                }
            }
        }
    }
}
