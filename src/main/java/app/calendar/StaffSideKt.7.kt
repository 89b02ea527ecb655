package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrActions
import com.selvario.hr.HrChangeAnswer
import com.selvario.hr.HrEmployee
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import com.selvario.hr.HrPersonal
import com.selvario.hr.HrStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import P.S_2
import staff.ui.sectionHeader
import staff.ui.staffQuietButton

private fun reloadIfMissing(actions: HrActions) {
    val s: HrListState<HrMe> = actions.meState.value
    // A refresh happens only when nothing has loaded or the last load failed. Stale data without
    // an error is kept as it is.
    if (s.data == null || s.isError) {
        actions.refreshMe()
    }
}

private fun showRequests(callbacks: ScreenCallbacks) {
    // The second argument is null, so the requests screen opens with no extra value.
    callbacks.onGo("requests", null)
}

private fun saveChange(
    draft: HrChangeDraft,
    scope: CoroutineScope,
    resultState: MutableState<HrActions.HrChangeResult<HrChangeAnswer>?>,
    actions: HrActions,
    busyState: MutableState<Boolean>,
    answerState: MutableState<HrChangeAnswer?>,
) {
    val change = draft.buildChange()
    // When the draft yields no change, no request is sent. A failed result with a message is
    // stored instead, so the user still gets feedback.
    if (change == null) {
        writeAnswerState(
            resultState, HrActions.HrChangeResult(
                ok = false,
                message = "Nothing was changed"
            )
        )
    } else {
        // The busy flag goes up before the request and comes down only after the result and answer
        // are stored, so the screen never shows idle while a reply is still unwritten.
        scope.launch {
            writeFlagB(busyState, true)
            val result = actions.requestChange(change)
            writeAnswerState(resultState, result)
            // The answer state changes only when the result carries a value. A failed request
            // leaves any earlier answer in place.
            result.value?.let {
                writeAnswer(
                    answerState, it
                )
            }
            writeFlagB(busyState, false)
        }
    }
}

@Composable
private fun editProfileScreen(
    status: HrStatus,
    me: HrMe?,
    draft: HrChangeDraft?,
    callbacks: ScreenCallbacks,
    scope: CoroutineScope,
    actions: HrActions,
    flagState: MutableState<Boolean>,
    resultState: MutableState<HrActions.HrChangeResult<HrChangeAnswer>?>,
    answerState: MutableState<HrChangeAnswer?>,
    padding: PaddingValues,
) {
    if (notMine(status, padding)) return
    // Blank page until the profile and its draft are available.
    if (me == null || draft == null) {
        Box(Modifier.fillMaxSize())
        return
    }
    val busy: Boolean = readFlagB(
        flagState
    )
    val result: HrActions.HrChangeResult<HrChangeAnswer>? = readAnswerState(
        resultState
    )
    val message: String? = result?.message
    // A 409 status (HTTP Conflict) is passed on as its own flag, separate from the message text.
    val conflict: Boolean = result?.code == 409
    val answer: HrChangeAnswer? = readAnswer(
        answerState
    )
    val onShowRequests = { showRequests(callbacks) }
    val onBack: () -> Unit = callbacks.onBack
    val onSave = {
        saveChange(
            draft, scope, resultState, actions, flagState, answerState
        )
    }
    editProfileContent(
        me,
        draft,
        busy,
        message,
        conflict,
        answer,
        padding,
        onShowRequests,
        onBack,
        onSave
    )
}

private fun nothing() {
}

private fun nothingElse() {
}

private fun nothingAtAll() {
}

private fun setPhone(draft: HrChangeDraft, value: String) {
    draft.phone = value
}

private fun setEmail(draft: HrChangeDraft, value: String) {
    draft.email = value
}

@Composable
private fun addContactSection(
    draft: HrChangeDraft,
    map: Map<String, String>,
    scope: LazyItemScope,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        sectionHeader(
            "Contact"
        )
        EditProfileText(
            map, "phone", draft.phone
        ) {
            setPhone(
                draft, it
            )
        }
        EditProfileText(
            map, "email", draft.email
        ) {
            setEmail(
                draft, it
            )
        }
    }
}

private fun assignText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextChecked(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextAlt(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextAltChecked(state: MutableState<String>, value: String) {
    state.value = value
}

private fun assignTextLast(state: MutableState<String>, value: String) {
    state.value = value
}
