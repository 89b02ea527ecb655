/*
 * When called, it writes the contact's id into the label state and then launches an
 * OpenContactTask in scope to start the chat.
 */
package app.chat.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatContact
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenContactAction(
    private val contact: ChatContact,
    private val scope: CoroutineScope,
    private val label: MutableState<String?>,
    private val store: ChatStore,
    private val onOpen: (String, String) -> Unit,
    private val chatScope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // The label is set before the launch, so it stays non-null while the task runs.
        // OpenContactTask sets it back to null once startChat returns.
        label.value = contact.id
        scope.launch { OpenContactTask(store, contact, onOpen, chatScope, snackbar, label).run() }
    }
}
