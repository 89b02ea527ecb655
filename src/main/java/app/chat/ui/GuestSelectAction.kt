/*
 * Binds one guest to a callback, giving a no-argument function that calls onSelect with it.
 */
package app.chat.ui

import com.selvario.chat.ChatGuest

internal class GuestSelectAction(private val onSelect: (ChatGuest) -> Unit, private val guest: ChatGuest) : () -> Unit {
    public override operator fun invoke() {
        onSelect.invoke(guest)
    }
}
