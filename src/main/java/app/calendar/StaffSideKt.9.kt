package app.calendar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.attendance.ui.TextBox
import com.selvario.hr.HrContact
import com.selvario.hr.HrField
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffQuietButton
import staff.ui.StaffInk
import androidx.compose.material3.Text

/**
 * Replaces the whole entry at i1 with a copy, so contact must be the current element at that index
 * or edits made since would be lost.
 */
private fun updateContactName(b1: HrChangeDraft, i1: Int, contact: HrContact, s1: String) {
    b1.contacts.set(i1, contact.copy(name = s1))
}

private fun updateContactRelation(b1: HrChangeDraft, i1: Int, contact: HrContact, s1: String) {
    b1.contacts.set(i1, contact.copy(relation = s1))
}

private fun updateContactPhone(b1: HrChangeDraft, i1: Int, contact: HrContact, s1: String) {
    b1.contacts.set(i1, contact.copy(phone = s1))
}

/**
 * Later contacts shift down one slot. With three contacts, removing index 1 moves the old index 2
 * to index 1, so editors must take their index from the current list.
 */
private fun removeContact(b1: HrChangeDraft, i1: Int) {
    b1.contacts.removeAt(i1)
}

@Composable
private fun contactEditor(contact: HrContact, b1: HrChangeDraft, i1: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextBox("Name", contact.name) { updateContactName(b1, i1, contact, it) }
        TextBox(
            label = "Who they are to you",
            value = contact.relation,
            onChange = { updateContactRelation(b1, i1, contact, it) },
            placeholder = "Mother, husband, friend"
        )
        TextBox("Phone", contact.phone) { updateContactPhone(b1, i1, contact, it) }
        Text(
            "Remove this contact",
            color = StaffInk.backColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { removeContact(b1, i1) }.padding(4.dp)
        )
    }
}

/**
 * Appends a blank HrContact. The caller keeps the count under five.
 */
private fun addContact(b1: HrChangeDraft) {
    b1.contacts.add(HrContact())
}

private fun LazyListScope.contactsSection(b1: HrChangeDraft, field: HrField) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            sectionHeader("In an emergency")
            // The index ties each editor to its slot, and every write goes back through that slot.
            for ((index, contact) in b1.contacts.withIndex()) {
                staffCard(Modifier.fillMaxWidth(), padding = 12.dp) { contactEditor(contact, b1, index) }
            }
            // At most five emergency contacts can be added
            if (b1.contacts.size < 5) {
                staffQuietButton("Add a contact", { addContact(b1) }, Modifier.fillMaxWidth())
            }
            personalDetails(field.message)
        }
    }
}

/**
 * The bank setters store the raw text as typed, with no trimming or checks here.
 */
private fun updateBank(b1: HrChangeDraft, s1: String) {
    b1.bankName = s1
}

private fun updateBranch(b1: HrChangeDraft, s1: String) {
    b1.branchName = s1
}

private fun updateAccountName(b1: HrChangeDraft, s1: String) {
    b1.accountHolderName = s1
}

private fun updateAccountNumber(b1: HrChangeDraft, s1: String) {
    b1.accountNumber = s1
}

private fun LazyListScope.bankDetailsSection(b1: HrChangeDraft, field: HrField) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            sectionHeader("Bank details")
            // This text tells the user that empty fields keep the details on file.
            Text(
                "Enter the new details. The ones on file are never shown here. Leave these empty to keep them as they are.",
                color = StaffInk.softColor(),
                fontSize = 13.sp
            )
            TextBox("Bank", b1.bankName) { updateBank(b1, it) }
            TextBox("Branch", b1.branchName) { updateBranch(b1, it) }
            TextBox("Name on the account", b1.accountHolderName) { updateAccountName(b1, it) }
            TextBox("Account number", b1.accountNumber) { updateAccountNumber(b1, it) }
            personalDetails(field.message)
        }
    }
}
