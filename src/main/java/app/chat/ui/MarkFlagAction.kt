package app.chat.ui

import androidx.compose.runtime.MutableState

private class MarkFlagAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        flag.value = true
    }
}
