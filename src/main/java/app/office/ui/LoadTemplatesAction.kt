/*
 * Loads templates from the store into state. On failure, the list is emptied and the error's
 * message, which may be null, is stored.
 */
package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.WaTemplate

internal class LoadTemplatesAction(
    private val store: OfficeChatStore,
    private val templates: MutableState<List<WaTemplate>>,
    private val errorText: MutableState<String?>,
) {
    suspend operator fun invoke() {
        val result = store.loadTemplates()
        if (result.isSuccess) templates.value = result.getOrThrow()
        // A success leaves errorText untouched, so an earlier message stays set.
        result.exceptionOrNull()?.let { error ->
            templates.value = emptyList()
            errorText.value = error.message
        }
    }
}
