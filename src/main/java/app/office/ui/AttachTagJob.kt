package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import kotlinx.coroutines.CoroutineScope

// Creates a tag from the entered title and subtitle and, when that works,
// clears the title and puts the new tag on the chat.
internal class AttachTagJob(
    val store: OfficeChatStore,
    val busy: MutableState<Boolean>,
    val error: MutableState<String?>,
    val title: MutableState<String>,
    val subtitle: MutableState<String>,
    val name: String
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        setCreatingTag(busy, true)
        // The old error is cleared first, so only this attempt's outcome is shown.
        setTagError(error, null)
        val created = store.createTag(
            readTagTitle(title),
            readTagSubtitle(subtitle)
        )
        created.getOrNull()?.let { tag ->
            setTagTitle(title, "")
            // The title is cleared once the tag exists, even if applying it then fails. The
            // subtitle is kept.
            setTagError(error, store.applyTag(name, tag.tagId()))
        }
        // A failure with a null message leaves no error shown.
        created.exceptionOrNull()?.let { failure ->
            setTagError(error, failure.message)
        }
        setCreatingTag(busy, false)
    }
}
