/*
 * Sends the named template with the current text input as its values. It marks busy around the
 * call and keeps the store's result in the holder.
 */
package app.office.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.WaTemplate
import com.selvario.chat.office.WaValues

internal class SendTemplateAction(
    private val store: OfficeChatStore,
    private val chatId: String,
    private val template: WaTemplate,
    private val textInput: MutableState<String>,
    private val onSent: (String) -> Unit,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val resultHolder: MutableState<String?>,
) {
    suspend operator fun invoke() {
        busy.value = true
        resultHolder.value = store.sendTemplate(chatId, template.name, WaValues(text = textInput.value))
        busy.value = false
        // A null result means success, so the caller gets a confirmation and onDone runs. A
        // non-null result stays in the holder and neither callback fires.
        if (resultHolder.value == null) {
            onSent("Sent on WhatsApp")
            onDone()
        }
    }
}
