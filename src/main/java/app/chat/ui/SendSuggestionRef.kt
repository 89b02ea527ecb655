/*
 * Lets a suggestion be sent through a String callback, with each call passing the captured state
 * and the text to send.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ai.AiStore

internal class SendSuggestionRef(
    private val enabled: Boolean,
    private val store: AiStore,
    private val inputText: MutableState<String>,
    private val pending: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        send(enabled, store, inputText, pending, text)
    }
}
