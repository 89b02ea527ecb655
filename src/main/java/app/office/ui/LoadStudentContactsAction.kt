/*
 * Searches the store for contacts matching the query and keeps only those whose role is student.
 * Earlier results are cleared first, and the searching flag is reset even if the search throws.
 */
package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatContact
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.delay

internal class LoadStudentContactsAction(
    private val store: OfficeChatStore,
    private val resultHolder: MutableState<List<ChatContact>>,
    private val query: MutableState<String>,
    private val searching: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        resultHolder.value = emptyList()
        // A query under two characters after trimming, such as " a ", leaves the list empty and
        // never sets the searching flag.
        if (query.value.trim().length < 2) return
        searching.value = true
        try {
            // Short debounce before hitting the store
            delay(300)
            resultHolder.value = store.searchContacts(query.value)
                .filter { contact -> contact.role == "student" }
        } finally {
            searching.value = false
        }
    }
}
