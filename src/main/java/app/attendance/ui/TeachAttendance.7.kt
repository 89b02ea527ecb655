/*
 * Renders a form for creating a class for a chosen audience and date, then opens attendance taking
 * for the saved class. The form, batch list, error text and submitting flag live in remembered
 * state, so they survive recomposition but not leaving the screen. A debounced effect loads
 * batches from the view model while no batch is picked. The create button launches a coroutine
 * that calls the view model and routes its result to an error message, a duplicate notice, or
 * navigation.
 */
package app.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.Batch
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import staff.ui.staffPage

@Composable
fun NewClassScreen(day: String?, nav: NavCallbacks) {
    val vm = koinInject<AttendanceViewModel>()
    val status by vm.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // A null day becomes an empty string, so the form always holds a non-null date.
    val form = remember { mutableStateOf(NewClassForm(day = day ?: "")) }
    val batches = remember { mutableStateOf<List<Batch>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }

    // The Unit key runs reset only on first composition, not on each recomposition.
    LaunchedEffect(Unit) { vm.reset() }

    // Load batches for the audience type and search while no batch is picked;
    // a key change restarts the effect, so the delay debounces typing.
    val kind = form.value.kind
    val search = form.value.search
    val can = status?.can
    LaunchedEffect(kind, search, can?.enabled) {
        // The batch is not an effect key, so picking one neither restarts nor reruns the load, and
        // once a batch is set, later key changes skip loading.
        if (form.value.batch == null) {
            delay(300)
            // Reading form.value after the delay uses the latest input, not the values captured
            // when the effect started.
            val q = form.value
            batches.value = vm.loadBatches(q.kind, q.search.trim())
        }
    }

    // The result is matched below against the pairs true to null and true to false; any other
    // value shows the form.
    val noticeGate =
        attendanceNotice(status?.open, status?.can)

    staffPage("New class", onBack = nav.onBack) { pad ->
        Box(Modifier.fillMaxSize().padding(pad).padding(18.dp)) {
            Box(
                Modifier.widthIn(max = 560.dp).fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp)).background(Paper)
                    .border(1.dp, Ink100, RoundedCornerShape(18.dp)).padding(18.dp),
            ) {
                Column(Modifier.fillMaxWidth()) {
                    SectionTitle("New class")
                    Spacer(Modifier.height(12.dp))

                    when (noticeGate) {
                        true to null -> FieldError("Attendance isn't open right now.")
                        true to false -> FieldError("You don't have permission to mark attendance.")
                        else -> {
                            AudiencePicker(form, batches, submitting.value)

                            // The "duplicate" sentinel is kept out of ErrorText, so only real
                            // messages show there and the duplicate case gets its own text below.
                            ErrorText(error.value?.takeIf { it != "duplicate" })
                            if (error.value == "duplicate") {
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    "A class for this audience and date already exists — reloaded it so you can edit.",
                                    fontSize = 13.sp,
                                    color = Accent,
                                )
                            }

                            Spacer(Modifier.height(12.dp))
                            StatusTabs(form.value.status, "You'll take attendance right after creating.") {
                                form.value = form.value.copy(status = it)
                            }

                            Spacer(Modifier.height(EPad + 8.dp))
                            // Enabled only when no request is in flight and a batch is chosen, so
                            // a second tap cannot start an overlapping create.
                            PrimaryButton(
                                if (submitting.value) "Creating…" else "Create",
                                enabled = !submitting.value && form.value.batch != null,
                            ) {
                                scope.launch {
                                    submitting.value = true
                                    // Clearing the old error first means a stale message or
                                    // duplicate notice disappears while the new request runs.
                                    error.value = null
                                    val result = vm.create(form.value)
                                    submitting.value = false
                                    // Branches are checked in order: a null result with a conflict
                                    // id is the duplicate case, any other null is a generic
                                    // failure, and a non-null result is checked for a usable id.
                                    when {
                                        // Creation hit an existing class.
                                        result == null && vm.lastConflictChubId != null -> {
                                            error.value = "duplicate"
                                            vm.consumeConflict()
                                        }
                                        result == null -> error.value = "Couldn't create."
                                        // An unsaved id never opens Take.
                                        result.id <= 0L -> error.value = "Couldn't load saved class. Try again."
                                        else -> nav.goTake(result.id)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
