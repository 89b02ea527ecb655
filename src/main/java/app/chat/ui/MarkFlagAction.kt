package app.chat.ui

import state.StateHolder

private class MarkFlagAction(private val flag: StateHolder<Boolean>) : () -> Unit {
    override fun invoke() {
        flag.setOnline(true)
    }
}
