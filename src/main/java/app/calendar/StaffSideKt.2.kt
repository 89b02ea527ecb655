package app.calendar

import P.k_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.hr.HrActions
import com.selvario.hr.HrChangeAnswer
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import org.koin.compose.currentKoinScope
import staff.ui.StaffInk
import staff.ui.staffEmpty
import staff.ui.staffPage

// ---------- my profile ----------

@Composable
fun EditProfileScreen(nav: ScreenCallbacks) {
    val scope = currentKoinScope()
    val actions = remember(scope) { scope.get<HrActions>() }
    val state by actions.b().collectAsStateWithLifecycle()
    // Remembered per actions so rememberMine gets the same lambda on every recomposition.
    val reload = remember(actions) { { actions.reloadIfMissing() } }
    val status = rememberMine(actions, reload)
    val cs = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var told by remember { mutableStateOf<String?>(null) }
    var answer by remember { mutableStateOf<HrChangeAnswer?>(null) }

    val me = state.a()
    // Null until the profile is loaded, so the draft below is null then too.
    val employeeId = me?.a()?.a()
    // Rebuilt only when the employee id changes.
    val draft = remember(employeeId) { me?.let(::HrChangeDraft) }

    // Busy, told and answer go in as getter and setter lambdas, so the page reads the current
    // value at call time and its writes recompose this screen.
    staffPage("Ask for a change", nav.onBack) { it.editProfileScreen(status, me, draft, nav, cs, actions, { busy }, { busy = it }, { told }, { told = it }, { answer }, { answer = it }) }
}

@Composable
private fun Tag(direct: Boolean) {
    Text(
        text = if (direct) "Changes at once" else "Needs approval",
        modifier = Modifier.padding(start = 4.dp, top = 2.dp),
        color = if (direct) StaffInk.goodColor() else StaffInk.lateColor(),
        fontSize = 11.sp
    )
}
