package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeTag
import kotlinx.coroutines.CoroutineScope

// Puts the tag on the chat; the store's answer (an error message or null) goes to target.
internal class ApplyTagJob(
    val store: OfficeChatStore,
    val name: String,
    val tag: OfficeTag,
    val target: MutableState<String?>
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A null answer clears an earlier tag error. Otherwise the new message replaces it.
        setTagError(target, store.applyTag(name, tag.tagId()))
    }
}
