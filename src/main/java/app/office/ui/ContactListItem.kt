/*
 * Draws the contact at a list index through renderPersonRow, marking it active when its key()
 * equals activeKey, and hands the contact to onSelect on click.
 */
package app.office.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.chat.ChatContact

/**
 * Renders one contact row of the Office Inbox list.
 */
class ContactListItem(
    private val contacts: List<ChatContact>,
    private val activeKey: String,
    private val onSelect: (ChatContact) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within contacts, or the lookup throws.
        val contact = contacts[index]
        val isActive = activeKey == contact.key()
        renderPersonRow(contact, isActive, onClick = { onSelect(contact) })
    }
}
