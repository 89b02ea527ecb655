/*
 * Binds send's state arguments so the prompt text can be passed to send through a plain String
 * callback.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ai.AiStore

internal class SendPromptRef(
    private val enabled: Boolean,
    private val store: AiStore,
    private val inputText: MutableState<String>,
    private val pending: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        send(enabled, store, inputText, pending, text)
    }
}
