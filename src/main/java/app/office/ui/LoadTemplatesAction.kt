package app.office.ui

import X.aA
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.WaTemplate

private class LoadTemplatesAction(
    private val store: OfficeChatStore,
    private val templates: aA<List<WaTemplate>>,
    private val errorText: aA<String?>,
) {
    suspend operator fun invoke() {
        val result = store.loadTemplates()
        if (result.isSuccess) templates.value = result.getOrThrow()
        // On failure the list is emptied, and the exception's message, which may be null, becomes
        // the error text.
        result.exceptionOrNull()?.let { error ->
            templates.value = emptyList()
            errorText.value = error.message
        }
    }
}
