package app.attendance.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.attendance.AttCan
import com.selvario.attendance.AttendanceViewModel
import org.koin.compose.koinInject

/**
 * Why marking is off for this user, as a title and a text.
 *
 * `null` while the status is not known yet, and `null` when the user may mark.
 */
fun attendanceNotice(used: Boolean?, can: AttCan?): Pair<String, String>? {
  // No notice until both the use flag and the permissions are known, so the list shows meanwhile
  // and no notice appears and is then taken back.
  if (used == null || can == null) return null
  return when {
    // Checked before canMark: an institute that does not use attendance gets this notice even when
    // the user could mark. Its text is empty.
    !used ->
      "Class attendance is not used at your institute" to ""
    can.canMark -> null
    // Reached only when the user may not mark.
    can.officeKeeps ->
      "The office keeps class attendance at your institute" to
          "Teachers do not make or mark classes here. If you should mark " +
          "your own classes, ask an admin to change \"Who may make and mark " +
          "a class\" in the panel (Attendance, Class attendance, Settings)."
    else ->
      "Class attendance is not part of your role" to
          "Ask an admin of your institute if you need it."
  }
}

private val options = listOf(
  "present" to "P",
  "late" to "L",
  "absent" to "A",
  "excused" to "E",
)

/**
 * A notice's title and text in a scrolling column.
 */
@Composable
fun OfficeKeepsContent(
  title: String,
  text: String,
  padding: PaddingValues = PaddingValues(16.dp),
) {
  Column(
    Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(padding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    staffEmpty(P.e_2.a(K.a.d_2.a), title, text)
  }
}

/**
 * The teacher's own classes.
 */
@Composable
fun TeachClassesScreen(nav: AttendanceNav) {
  val attendance = koinInject<AttendanceViewModel>()
  val status by attendance.status.collectAsStateWithLifecycle()
  val classesState by attendance.classes.collectAsStateWithLifecycle()
  var message by rememberSaveable { mutableStateOf("") }
  var refreshing by remember { mutableStateOf(false) }
  LaunchedEffect(Unit) {
    // Runs once per entry into the screen, not on recomposition.
    attendance.load(true)
  }
  val used = status?.used
  val canMark = status?.can?.canMark
  // Reload the classes whenever what the user may do changes.
  LaunchedEffect(used, canMark) {
    // Also runs on first composition, before the status is known.
    attendance.loadClasses(null)
  }
  val loading = classesState.result.loading
  // Clears the pull-to-refresh flag once a load finishes, whoever started it.
  LaunchedEffect(loading) {
    if (!classesState.result.loading) refreshing = false
  }
  val listMessage = classesState.result.data?.message
  val error = classesState.error
  // Keyed on both so a new list message is copied in. While an error is set, or the message is
  // blank, the last message stays, and rememberSaveable keeps it across recreation.
  LaunchedEffect(error, listMessage) {
    if (classesState.error == null && !listMessage.isNullOrBlank()) {
      message = listMessage
    }
  }
  // Absent until we know, the same rule the status itself follows: never
  // render "your institute does not use attendance" and then take it back.
  val notice = attendanceNotice(status?.used, status?.can)

  staffScreen("Class attendance", nav.onBack) { padding ->
    val shown = notice
    if (shown != null) {
      OfficeKeepsContent(shown.first, shown.second, padding)
    } else {
      teachClassesList(
        attendance = attendance,
        state = classesState,
        refreshing = refreshing,
        onRefreshingChange = { refreshing = it },
        message = message,
        nav = nav,
        padding = padding,
      )
    }
  }
}
