package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeNote
import kotlinx.coroutines.CoroutineScope

// Saves the note; the store's answer (an error message or null) goes to target.
internal class SaveNoteJob(
    val store: OfficeChatStore,
    val note: OfficeNote,
    val target: MutableState<String?>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A null answer clears any earlier error shown in target.
        setActionError(target, store.saveNote(note))
    }
}
