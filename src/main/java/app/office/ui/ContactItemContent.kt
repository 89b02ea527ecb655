package app.office.ui

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.chat.ChatContact
import com.selvario.chat.office.WaStudent

/** Draws the contact at an index as a row whose action is bound to that contact. */
class ContactItemContent(
    private val contacts: List<ChatContact>,
    private val state: MutableState<WaStudent?>,
) {

    @Composable
    fun renderContact(scope: LazyItemScope, index: Int) {
        val contact = contacts[index]
        // Keyed on the contact, so the action is rebuilt only when the contact at this index
        // changes.
        val onNew = remember(contact) { CreateStudentAction(contact, state) }
        renderPersonRow(contact = contact, actionIcon = onNew)
    }
}
