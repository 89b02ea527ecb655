/*
 * Renders a stateless form for entering an expense claim. The caller owns the ClaimForm, and each
 * edit reaches it through onForm by way of helpers given the current form and the new value.
 * Picking a head, taking or choosing a bill photo, sending and keeping a draft are all handed back
 * through separate callbacks. The screen itself remembers only its scroll position, and busy and
 * error come in from the caller.
 */
package app.accounts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.DayField
import app.attendance.ui.PickBox
import app.attendance.ui.TextBox
import com.selvario.accounts.AccStatus
import staff.ui.StaffInk
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffNote
import staff.ui.staffQuietButton

// New-claim form: amount, day, head, note and bill photo, then send or keep as a draft.
@Composable
fun NewClaimContent(
    form: ClaimForm,
    status: AccStatus,
    busy: Boolean = false,
    error: String? = null,
    canCamera: Boolean = true,
    padding: PaddingValues = PaddingValues(16.dp),
    onForm: (ClaimForm) -> Unit = ::noOpStateCallback,
    onPickHead: () -> Unit = ::noOpHandler,
    onCamera: () -> Unit = ::noOpRetry,
    onGallery: () -> Unit = ::noOpDismiss,
    onSend: () -> Unit = ::noOpSelect,
    onKeep: () -> Unit = ::noOpReset,
) {
    // verticalScroll comes before padding, so the padding sits inside the scrolling area and moves
    // with the fields.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(padding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The amount stays as raw text, and the decimal keyboard only suggests keys without
        // filtering what is typed. The label changes with status.
        OutlinedTextField(
            value = form.amount,
            onValueChange = { emitFieldUpdate(onForm, form, it) },
            label = { amountPaidLabel(status) },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
        DayField("The day you paid", form.day, Modifier.fillMaxWidth(),
            onDay = { emitSecondaryUpdate(onForm, form, it) })

        // A blank or whitespace-only headName shows the prompt. onPickHead returns nothing, so the
        // chosen head must come back through a new form.
        PickBox("What it was for",
            if (form.headName.isBlank()) "Pick from the list" else form.headName,
            Modifier.fillMaxWidth(), onPickHead)

        TextBox("Note: what you bought, and why", form.note,
            onChange = { emitTruncatedUpdate(onForm, form, it) }, lines = 3)

        sectionHeader("The bill")
        // The trailing lambda is the bill box's clear action, built from the form of this
        // composition.
        BillBox(form.photo, canCamera, onCamera, onGallery) { emitClearedUpdate(onForm, form) }

        // The note appears only while error is non-null.
        error?.let { staffNote(it) }

        // Only Send receives busy; the draft button is never given it.
        staffButton("Send", onSend, Modifier.fillMaxWidth(), busy = busy)
        staffQuietButton("Keep it as a draft", onKeep, Modifier.fillMaxWidth())
        Text(
            "Someone approves it, then the office pays you back. You see where it stands under My claims.",
            fontSize = 12.sp, color = StaffInk.soft,
        )
    }
}
