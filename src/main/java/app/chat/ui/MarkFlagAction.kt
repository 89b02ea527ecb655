/*
 * A callback that sets the shared Boolean state to true each time it is called.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState

internal class MarkFlagAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        flag.value = true
    }
}
