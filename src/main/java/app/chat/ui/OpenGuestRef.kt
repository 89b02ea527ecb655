/*
 * Adapts openGuest into a one-argument function. The scope, label state, store and open callback
 * are fixed when it is built, and each call supplies the guest.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.ChatGuest
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope

internal class OpenGuestRef(
    private val scope: CoroutineScope,
    private val label: MutableState<String?>,
    private val store: ChatStore,
    private val onOpen: (String, String) -> Unit,
) : (ChatGuest) -> Unit {
    override fun invoke(guest: ChatGuest) = openGuest(scope, label, store, onOpen, guest)
}
