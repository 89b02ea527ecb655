/*
 * Gathers several sheet fields from Compose state, sends them as a value plus a SendEvent, then
 * closes the sheet and reports any failure. runSuspend trims each text field, formats the start
 * and optional end instants as strings, awaits send, hides the sheet through visibleState and
 * writes a non-null result into errorState.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import com.selvario.chat.SendEvent
import kotlin.time.Instant

class SendEventJob(
    private val send: suspend (value: String, event: SendEvent) -> String?,
    private val startInstant: Instant,
    private val endInstant: Instant?,
    private val titleState: MutableState<String>,
    private val subtitleState: MutableState<String>,
    private val footerState: MutableState<String>,
    private val hintState: MutableState<String>,
    private val visibleState: MutableState<Boolean>,
    private val errorState: MutableState<String>
) {

    suspend fun runSuspend() {
        val value = getSheetTitle(titleState).trim()
        val event = SendEvent(
            start = startInstant.toString(),
            end = endInstant?.toString(),
            label = getSheetSubtitle(subtitleState).trim(),
            zone = getSheetFooter(footerState).trim(),
            note = getSheetHint(hintState).trim()
        )
        // A null result leaves errorState untouched; any string is stored there as the message.
        val failure = send(value, event)
        // The sheet is hidden whether or not send returned a failure.
        setSheetVisible(visibleState, false)
        if (failure != null) setSheetSubtitle(errorState, failure)
    }

}

private fun getSheetTitle(titleState: MutableState<String>): String = titleState.value

private fun getSheetSubtitle(subtitleState: MutableState<String>): String = subtitleState.value

private fun getSheetFooter(footerState: MutableState<String>): String = footerState.value

private fun getSheetHint(hintState: MutableState<String>): String = hintState.value

private fun setSheetVisible(visibleState: MutableState<Boolean>, value: Boolean) {
    visibleState.value = value
}

private fun setSheetSubtitle(subtitleState: MutableState<String>, value: String) {
    subtitleState.value = value
}
