/*
 * Drives the teacher side of class attendance in Jetpack Compose: a day's list of classes, one
 * class's roll with marking controls, a door-code display and a form that makes a new class. Each
 * screen takes the shared AttendanceViewModel from Koin, collects its state flows and starts
 * LaunchedEffects that load or poll. It then hands plain values and callbacks to stateless content
 * composables, which build lazy lists or scrolling columns. attendanceNotice gates every screen:
 * when it returns a title and text, that notice is shown in place of the content. Many small
 * private helpers only forward to another composable or read or write a MutableState, so callbacks
 * can be remembered once and still act on current state.
 */
package app.attendance.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Pin
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.keepScreenOn
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.attendance.ui.components.ChoiceCard
import app.attendance.ui.components.InfoMessage
import com.selvario.attendance.AttCan
import com.selvario.attendance.AttStatus
import com.selvario.attendance.AttendanceFormats
import com.selvario.attendance.AttendanceViewModel
import com.selvario.attendance.AttendanceViewModel.ClassesUiState as LoadState
import com.selvario.attendance.AttendanceViewModel.DoorInfo
import com.selvario.attendance.Batch
import com.selvario.attendance.ClassCounts
import com.selvario.attendance.ClassList
import com.selvario.attendance.ClassSession
import com.selvario.attendance.DoorCode
import com.selvario.attendance.RollRow
import com.selvario.attendance.SessionFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.vector.ImageVector
import org.koin.compose.koinInject
import staff.ui.AvatarInitial
import staff.ui.StaffCard
import staff.ui.StaffColors
import staff.ui.StaffInk
import staff.ui.choiceChip
import staff.ui.fitText
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffChip
import staff.ui.staffEmpty
import staff.ui.staffGhost
import staff.ui.staffNote
import staff.ui.staffPage
import staff.ui.staffQuietButton
import staff.ui.tabularTextStyle

/**
 * Why marking is off for this user, as a title and a text.
 *
 * `null` while the status is not known yet, and `null` when the user may mark.
 */
fun attendanceNotice(used: Boolean?, can: AttCan?): Pair<String, String>? {
  // A null flag or null permissions gives null, so no notice is shown while the status is still
  // loading; this is the rule the later screens rely on to avoid showing and then withdrawing a
  // notice.
  if (used == null || can == null) return null
  // Branch order decides the result. An institute that does not use attendance gets that notice
  // even if canMark is true, and canMark wins over officeKeeps. For example, used = true, canMark
  // = false, officeKeeps = true gives the office notice, and used = true, canMark = false,
  // officeKeeps = false gives the role notice.
  return when {
    !used ->
      "Class attendance is not used at your institute" to ""
    can.canMark -> null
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

/**
 * Sets the order of the marking buttons in rollLineContent. The first value of each pair is the
 * status string passed to the mark callback, and the second is the one-letter label drawn in the
 * button.
 */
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
  // Scrolling comes before padding, so the caller's padding sits inside the scrolled content and a
  // long notice stays readable on short screens.
  Column(
    Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(padding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Always uses the Info icon, whichever notice is shown.
    staffEmpty(Icons.Outlined.Info, title, text)
  }
}

/**
 * The teacher's own classes.
 */
@Composable
fun TeachClassesScreen(nav: AttendanceNav) {
  // Read from Koin, so this screen shares the view model instance with the other attendance
  // screens that inject it.
  val attendance = koinInject<AttendanceViewModel>()
  // Lifecycle-aware collection pauses while the screen is below the started state and resumes with
  // the latest value.
  val status by attendance.status.collectAsStateWithLifecycle()
  val classesState by attendance.classes.collectAsStateWithLifecycle()
  // The message survives configuration changes through rememberSaveable, while the refresh flag
  // uses plain remember and starts as false again.
  var message by rememberSaveable { mutableStateOf("") }
  var refreshing by remember { mutableStateOf(false) }
  // Keyed on Unit, so this runs once each time the screen enters composition, not on
  // recomposition.
  LaunchedEffect(Unit) {
    attendance.load(true)
  }
  val used = status?.used
  val canMark = status?.can?.canMark
  // Reload the classes whenever what the user may do changes.
  LaunchedEffect(used, canMark) {
    // This effect also runs on entry, while both keys are still null, so the classes load once at
    // start and again when the status arrives. A null day selects the default day.
    attendance.loadClasses(null)
  }
  val loading = classesState.result.loading
  LaunchedEffect(loading) {
    // Reads the current state rather than the captured key, and only clears the flag; a load that
    // starts later does not set it again.
    if (!classesState.result.loading) refreshing = false
  }
  val listMessage = classesState.result.data?.message
  val error = classesState.error
  LaunchedEffect(error, listMessage) {
    // The list's own message replaces the saved one only when there is no error and it is not
    // blank, so a blank message keeps the previous text on screen.
    if (classesState.error == null && !listMessage.isNullOrBlank()) {
      message = listMessage
    }
  }
  // Absent until we know, the same rule the status itself follows: never
  // render "your institute does not use attendance" and then take it back.
  val notice = attendanceNotice(status?.used, status?.can)

  // staffScreen only forwards to staffPage with the same title, back action and content.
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

/**
 * Lays out one day's classes in a LazyColumn. A null state.day falls back to the caller's today
 * string. The items themselves come from classesItems, reached through TeachClassesList.
 */
@Composable
fun TeachClassesContent(
    state: LoadState,
    today: String,
    onDay: (String) -> Unit = {},
    onOpen: (String) -> Unit = {},
    onNew: () -> Unit = {},
    padding: PaddingValues = PaddingValues(16.dp)
) {
    // Reads the loaded list from the state; classesItems handles the no-list and empty-list cases.
    val data: ClassList = state.classes.value
    val day = state.day ?: today
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The LazyListScope is passed on as this, so the list-building helper can add items
        // outside a receiver lambda.
        TeachClassesList(state, data, day, today, onDay, onOpen, onNew, this)
    }
}

@Composable
private fun ClassCard(session: ClassSession, onClick: () -> Unit) {
    // The click handler goes on the card, and the two-argument overload supplies the elevated
    // frame. The one-argument ClassCard(session) supplies the body through ClassCardContent.
    staffCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, elevation = 14.dp) {
        ClassCard(session)
    }
}

// Teach-class screen: loads the attendance and door state, starts the effects that
// refresh and poll the session, and hands the content to the staff page.
@Composable
fun TeachClassScreen(sessionId: String, nav: NavCallbacks) {
    val vm: AttendanceViewModel = koinInject()
    // The attendance state drives the reload keys and the notice below.
    val attState by vm.attState().collectAsStateWithLifecycle()
    // The State object itself is kept and handed down, so children read the door value where they
    // use it; only those readers recompose when it changes.
    val doorState = vm.doorInfo().collectAsStateWithLifecycle()
    val door     by doorState
    val scope    = rememberCoroutineScope()
    // Message shown to the teacher.
    val msg = remember { mutableStateOf<String?>(null) }
    // Per-session latch, reset to false whenever the session closes.
    val seenThisSession = remember { mutableStateOf(false) }

    // Initial refresh, then reload the session whenever its status changes.
    LaunchedEffect(Unit) { vm.refresh() }
    // Reloads when the session id, the active flag or the enabled permission changes, and also
    // once on entry.
    LaunchedEffect(sessionId, attState?.active, attState?.can?.isEnabled) {
        vm.loadSession(sessionId)
    }
    // Reset the latch once the session closes.
    LaunchedEffect(door.isOpen) {
        // Only a change of door.isOpen restarts this effect, and only a closed door clears the
        // latch.
        if (!door.isOpen) seenThisSession.value = false
    }
    // Reload the session every 15s while an active session other than a roll is open.
    val attending = door.session?.isActive == true && door.session?.type != "roll"
    LaunchedEffect(sessionId, attending) {
        // attending is fixed for each run of the effect, so the loop only stops when a key change
        // cancels it inside delay. The first reload comes 15 seconds after polling starts, not at
        // once.
        while (attending) { delay(15_000); vm.loadSession(sessionId) }
    }

    // The same gate as the class list; while it is non-null the roll is replaced by the notice.
    val notice = attendanceNotice(attState?.active, attState?.can)
    // Asks before closing the class.
    val finishing = remember { mutableStateOf(false) }

    // Everything the roll needs, including the latch, the door state and the close-confirmation
    // flag, is passed down as state objects, not values.
    staffPage(title = "Class", onBack = nav.onBack) { padding ->
        renderTeachClassScreen(notice, vm, sessionId, seenThisSession, doorState, scope, nav, finishing, padding)
    }
}

@Composable
fun TeachClassContent(state: DoorInfo, said: String? = null, onMark: (String, String) -> Unit = { _, _ -> }, onRest: (String) -> Unit = {}, onClose: () -> Unit = {}, onDoor: () -> Unit = {}, onAddEnrolled: () -> Unit = {}, padding: PaddingValues = PaddingValues(16.dp), confirmClose: Boolean = false) {
    // May be null while the class loads; populateTeachList then shows only a placeholder.
    val session = state.session
    val search = rememberSaveable { mutableStateOf("") }
    // Seeded from confirmClose only the first time. Later values of that parameter do not reset
    // the saved flag, which the close controls toggle directly.
    val confirmRmb = rememberSaveable { mutableStateOf(confirmClose) }
    val rows = state.rows
    val query = search.value
    // Rows whose name contains the trimmed search text, ignoring case
    val filteredRows = remember(rows, query) {
        // For example, the query "  ann " is trimmed to "ann" and matches "Joanna" and "ANNE".
        val q = search.value.trim()
        // A blank query returns the same list instance, with no filtering.
        if (q.isBlank()) rows
        else rows.filter { it.name.contains(q, ignoreCase = true) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The filtered rows are shown as lines, while counts such as the search threshold come
        // from state, so they are always based on the full roll.
        populateTeachList(session, filteredRows, said, onDoor, onAddEnrolled, onRest, search, onMark, confirmRmb, state, onClose, this)
    }
}

@Composable
private fun ClassHead(session: ClassSession) {
    // Title in heavy weight above a soft line that joins the subtitle and caption with a middle
    // dot.
    StaffCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(session.title, fontWeight = FontWeight.Black, fontSize = 17.sp, color = StaffInk.inkColor())
            Text("${session.subtitle}  ·  ${session.caption}", color = StaffInk.softColor(), fontSize = 12.5.sp)
        }
    }
}

@Composable
private fun CountsRow(c: ClassCounts) {
    // Five tiles in a fixed order. Excused has no colour argument and falls back to StatTile's
    // default onSurface colour.
    Row(modifier = Modifier.fillMaxWidth()) {
        StatTile("${c.present}", "Present", StaffInk.goodColor())
        StatTile("${c.late}", "Late", StaffInk.lateColor())
        StatTile("${c.absent}", "Absent", StaffInk.backColor())
        StatTile("${c.excused}", "Excused")
        StatTile("${c.unmarked}", "No mark", StaffInk.softColor())
    }
}

// ----- the two sessions (read-only list) -----


// ----- the teacher-door code: the teacher shows this to the door QR scanner -----

@Composable
fun DoorCodeScreen(className: String, nav: NavCallbacks) {
    // Shows the rotating door code for one class and runs its countdown. Status and door state are
    // collected with collectAsState, so they update while the screen is composed.
    val vm = koinInject<AttendanceViewModel>()
    val st by vm.status.collectAsState()
    val doorState = vm.doorInfo.collectAsState()
    val door by doorState
    val me = st
    // countdown that ticks every second, landing on "expired" at 0 — then waits for a fresh code.
    val secsState = remember { mutableIntStateOf(-1) }
    var secs by secsState
    // refresh the status once on entry
    LaunchedEffect(Unit) { vm.refresh() }
    // when class / status change, (re)fetch this class's door code
    LaunchedEffect(className, me?.isPresent, me?.can?.canMark()) { vm.selectClass(className) }
    // read the per-class door state directly; only use it if it belongs to `className`
    val info = door
    // Door state for any other class name is ignored, so a code left over from a previously
    // selected class is not shown here.
    val code = if (info.className == className) info.session?.doorCode else null
    val coolUntil = info.cooldownUntil
    // whenever a fresh code lands, reset the countdown to this code's own ttl, then tick to 0.
    LaunchedEffect(coolUntil, code?.code) {
        val s = code
        val ttl = s?.countdown
        if (s != null && ttl != null) {
            // For a ttl of 30, secs runs 30, 29, … 0 over about 30 seconds, one step per second.
            secs = ttl
            while (secs > 0) { delay(1000); secs -= 1 }
            // expired — now hold steady, re-checking every few seconds until a fresh code arrives
            while (true) { vm.refreshDoorCountdown(); delay(4000) }
        } else secs = -1   // nothing valid → hide countdown
    }
    // The class name is passed as the key that doorCodeScreenBody compares with the door info's
    // teacherKey.
    staffPage(title = "Door code", onBack = nav.onBack) { pad -> doorCodeScreenBody(doorState, className, secsState, pad) }
}

// The door-code panel for a class: the code itself, its countdown message and the notes under it.
@Composable
internal fun DoorCodeContent(
    session: ClassSession?,
    secondsLeft: Int = -1,
    message: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so extras such as keepScreenOn apply to the
    // whole panel.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        // Read before the branches; it may be null even when the session exists.
        val code = session?.doorCode
        // Three cases follow: no session, a closed session, and an open session with or without a
        // code.
        if (session == null) {
            // No class yet: show the message if there is one, else a loading placeholder.
            if (message != null) staffNote(message)
            else staffGhost(Modifier.fillMaxWidth().height(220.dp))
        } else when {
            // A closed class has no door code.
            !session.isOpen -> staffEmpty(
                Icons.Outlined.Lock,
                "This class is closed",
                "A closed class takes no more codes.",
            )
            // No code to show: the class is taken another way, or these staff may not see it.
            code == null -> staffEmpty(
                Icons.Outlined.Pin,
                "No door code for this class",
                if (session.mode != "code") "This class is taken by " +
                    com.selvario.attendance.AttendanceFormats.SessionFormatter
                        .modeLabel(session.mode).lowercase() + "."
                else "Only the class's teacher or the office can show its code.",
            )
            else -> {
                // Skip blank parts so no stray separator shows.
                Text(
                    listOf(session.course, session.title)
                        .filter { it.isNotBlank() }.joinToString(": "),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                // The schedule line comes from scheduleLine with start, end and date.
                Text(
                    com.selvario.attendance.AttendanceFormats.SessionFormatter.scheduleLine(session.startTime, session.endTime, session.date),
                    color = StaffInk.softColor(),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Spacer(Modifier.height(22.dp))
                // This two-argument call resolves to the private DoorCodeContent overload for a
                // DoorCode, which draws DoorCodeColumn.
                staffCard(Modifier.fillMaxWidth(), padding = 22.dp) {
                    DoorCodeContent(code, secondsLeft)
                }
                Spacer(Modifier.height(16.dp))
                // Draws nothing when the note is blank.
                renderSessionNote(session.note)
                // The view model's message appears under the code card only when present.
                if (message != null) {
                    Spacer(Modifier.height(14.dp))
                    staffNote(message)
                }
                // The instruction to students always closes the panel when a code is shown.
                Text(
                    "Students open Class attendance in their app, tap \"Enter class code\" and type " +
                        "these 6 digits. Keep this screen where the room can see it.",
                    color = StaffInk.softColor(), fontSize = 13.sp,
                    modifier = Modifier.padding(top = 18.dp),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Stateless form for a new class. Every edit builds a copied NewClassForm through a small helper
 * and passes it to onForm, and the caller owns the state and the save.
 */
@Composable
fun NewClassContent(
    form: NewClassForm,
    found: List<Batch> = emptyList(),
    busy: Boolean = false,
    error: String? = null,
    onForm: (NewClassForm) -> Unit = {},
    onSave: () -> Unit = {},
    padding: PaddingValues = PaddingValues(16.dp),
) {
    val scroll = rememberScrollState()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        sectionHeader("Who is the class for")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Switching between course and package also clears the picked batch, so a course
            // cannot stay chosen under package mode.
            choiceChip("A course", form.kind == "course") { selectCourseMode(onForm, form) }
            choiceChip("A package", form.kind == "package") { selectPackageMode(onForm, form) }
        }

        // Once a batch is picked, the search box and results are replaced by the batch card with
        // its Change button.
        val batch = form.batch
        if (batch != null) {
            staffCard(Modifier.fillMaxWidth(), padding = 14.dp) {
                BatchTitle(batch, onForm, form)
            }
        } else {
            // The box label follows the selected kind.
            TextBox(
                if (form.kind == "package") "Find the package" else "Find the course",
                form.search,
                { updateSearch(onForm, form, it) },
            )
            // Only the first eight matches are offered.
            found.take(8).forEach { batch ->
                staffCard(Modifier.fillMaxWidth(), onClick = { selectBatch(onForm, form, batch) }, padding = 12.dp) {
                    BatchLabel(batch)
                }
            }
            // The no-match text appears only for a non-blank search with no results; an empty
            // search with no results shows nothing.
            if (found.isEmpty() && form.search.isNotBlank()) {
                Text("Nothing with that name.", color = StaffInk.softColor(), fontSize = 13.sp)
            }
        }

        sectionHeader("When")
        // Each field edit copies the form with one field changed.
        DayField("Day", form.day, Modifier.fillMaxWidth()) { updateDateField(onForm, form, it) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            TimeField("Starts", form.start, Modifier.weight(1f)) { updateStartField(onForm, form, it) }
            TimeField("Ends", form.end, Modifier.weight(1f), 10) { updateEndField(onForm, form, it) }
        }
        // No time zone conversion is done here; the typed times are passed on as written.
        Text("Times are in your institute's own time zone.", color = StaffInk.softColor(), fontSize = 12.sp)

        sectionHeader("How attendance is taken")
        // Modes are told apart by the strings "roll" and "code" from form.mode.
        ModeChoice(
            "Roll call",
            "You mark the students. Everyone you do not mark is present when you close the class.",
            on = form.mode == "roll",
        ) { selectRollMode(onForm, form) }
        ModeChoice(
            "Door code",
            "Students type the 6 digits you show in the room. Everyone who does not is absent when you close the class.",
            on = form.mode == "code",
        ) { selectCodeMode(onForm, form) }

        // The topic is cut to 120 characters and the room to 60 by their update helpers.
        TextBox("Topic (optional)", form.topic, { updateNotesField(onForm, form, it) })
        TextBox("Room (optional)", form.room, { updateLocationField(onForm, form, it) })

        // A validation or save error shows just above the button.
        if (error != null) staffNote(error)
        // busy is passed to the button so it can show the save in progress.
        staffButton("Make the class", onSave, Modifier.fillMaxWidth(), busy = busy)
    }
}

@Composable
private fun ClassCardWrapper(session: ClassSession, onClick: () -> Unit) {
    // Forwards to the clickable ClassCard overload.
    ClassCard(session, onClick)
}

@Composable
private fun ClassCardContent(session: ClassSession) {
    Column {
        // Title from the non-blank name parts, or "Class" when both are blank.
        val who = listOf(session.subject, session.topic).filter { it.isNotBlank() }.joinToString(": ").ifBlank { "Class" }
        val time = SessionFormatter.timeText(session.day, session.start, session.end)
        // Blank parts are dropped before joining, so no stray " · " appears when the room or mode
        // text is empty.
        val meta = listOf(time, session.room, SessionFormatter.modeText(session.mode)).filter { it.isNotBlank() }.joinToString(" · ")
        StaffListRow(title = who, subtitle = meta, trailing = { ClassCardTrailing() })
        Spacer(Modifier.height(10.dp))
        // Status chips: open or closed, then the counts.
        val marked = session.counts
        // The open or closed chip comes first, then the attendance chips.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            if (session.isOpen) {
                staffChip(text = "Open", color = MaterialTheme.colorScheme.primary)
            } else {
                staffChip(text = "Closed", color = StaffTone.muted, icon = Icons.Default.Lock)
            }
            // Only present students are counted here; late and excused students do not add to the
            // number.
            staffChip(text = "${marked.present} of ${session.enrolled} came", color = StaffTone.success)
            // The not-marked chip shows only while the class is open, since after closing the
            // missing marks are no longer open to change here.
            if (marked.unmarked > 0 && session.isOpen) {
                staffChip(text = "${marked.unmarked} not marked", color = StaffTone.warning)
            }
            // The absent chip appears for open and closed classes alike.
            if (marked.absent > 0) {
                staffChip(text = "${marked.absent} absent", color = StaffTone.danger)
            }
        }
        // A non-blank note is cut to one line with an ellipsis.
        if (session.note.isNotBlank()) {
            Text(
                text = session.note,
                modifier = Modifier.padding(top = 8.dp),
                color = StaffTone.muted,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun LazyItemScope.ClassHead(onNew: () -> Unit) {
    // A full-width New class button with a plus icon, added as the last list item.
    staffPrimaryButton(text = "New class", onClick = onNew, modifier = Modifier.fillMaxWidth(), icon = Icons.Default.Add)
}

/**
 * Adds the items for one day's classes to a lazy list. Fixed string keys keep each item's identity
 * stable across refreshes. Session items are keyed by id, and a lazy list rejects duplicate keys,
 * so ids must be unique within a day.
 */
private fun LazyListScope.classesItems(
    state: AttendanceViewModel.ClassesUiState,
    list: ClassList?,
    day: String,
    dayLabel: String,
    onDayChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    onNew: () -> Unit
) {
    // The date header is always first, in every load state.
    item("day") { DayItem(day, dayLabel, onDayChange) }
    // A stale banner is added above the list without hiding it.
    if (state.status.isStale) {
        item("stale") { StaleItem() }
    }
    // No list yet: show the failure when loading failed, otherwise placeholders.
    if (list == null && state.status.hasFailed) {
        item("failed") { FailedItem(state) }
    } else if (list == null) {
        item("ghost") { GhostItem() }
    } else if (list.sessions.isEmpty()) {
        item("empty") { EmptyItem() }
    } else {
        // One card per session, opening that session's id on tap.
        items(list.sessions, key = { it.id }) { session ->
            ClassCard(session) { onOpen(session.id) }
        }
    }
    // The New class button is always last, even when loading failed or the list is still loading.
    item("new") { ClassHead(onNew) }
}

@Composable
private fun TeachClassesContentWrapper(
    state: AttendanceViewModel.ClassesUiState,
    day: String,
    onDayChange: (String) -> Unit,
    onOpen: (String) -> Unit,
    onNew: () -> Unit,
    padding: PaddingValues
) {
    // Passes everything straight through in TeachClassesContent's parameter order.
    TeachClassesContent(state, day, onDayChange, onOpen, onNew, padding)
}

private fun finishClass(viewModel: AttendanceViewModel, classId: String, leaving: MutableState<Boolean>) {
    // The flag is set before finish is called, so anything watching it sees the class as leaving
    // first.
    leaving.value = true
    viewModel.finish(classId)
}

private fun noteChanged(viewModel: AttendanceViewModel, text: String) {
    // Forwards the typed text to the view model on each change.
    viewModel.saveNote(text)
}

private fun launchOpenDoor(scope: CoroutineScope, viewModel: AttendanceViewModel, notice: MutableState<String>) {
    // The string returned by openDoor becomes the notice. The coroutine runs in the caller's
    // scope, so it is cancelled when that scope leaves composition.
    scope.launch { notice.value = viewModel.openDoor() }
}

private fun showDoor(actions: ScreenActions, classId: String) {
    // Navigates to the door-code destination with this class id.
    actions.open("door", classId)
}

private fun launchCloseDoor(scope: CoroutineScope, viewModel: AttendanceViewModel, notice: MutableState<String>) {
    // The string returned by closeDoor becomes the notice, as with opening.
    scope.launch { notice.value = viewModel.closeDoor() }
}

@Composable
private fun TeachClassBody(
    viewModel: AttendanceViewModel,
    scope: CoroutineScope,
    actions: ScreenActions,
    classId: String,
    padding: PaddingValues,
    state: State<DoorInfo>,
    notice: MutableState<String>
) {
    // Reading both values here makes this composable recompose when the door state or the notice
    // changes.
    val classState = state.value
    val noticeText = notice.value
    // Callbacks are remembered so they stay the same across recompositions.
    val onMark: (String, String) -> Unit = remember(viewModel) { viewModel::mark }
    val onNote: (String) -> Unit = remember(viewModel) { { text: String -> noteChanged(viewModel, text) } }
    val onOpenDoor: () -> Unit = remember(scope, viewModel) { { launchOpenDoor(scope, viewModel, notice) } }
    val onDoor: () -> Unit = remember(actions, classId) { { showDoor(actions, classId) } }
    val onCloseDoor: () -> Unit = remember(scope, viewModel) { { launchCloseDoor(scope, viewModel, notice) } }
    TeachClassContent(classState, noticeText, onMark, onNote, onOpenDoor, onDoor, onCloseDoor, padding)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun renderTeachClassScreen(
    live: Pair<String, String>?,
    viewModel: AttendanceViewModel,
    key: String,
    started: MutableState<Boolean>,
    doorState: State<DoorInfo>,
    scope: CoroutineScope,
    submit: CorrectionRequest,
    showFinish: MutableState<Boolean>,
    padding: PaddingValues,
) {
    // A non-null notice replaces the roll and pull-to-refresh entirely.
    if (live != null) TeachHeader(live.first, live.second, padding) else {
        // The spinner shows only after a user pull has set started and while the door info is
        // still empty; started = false always gives false.
        val refreshing = (started.value && doorState.value.isEmpty)
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = remember(viewModel, key) { { sendDoorAndMark(viewModel, key, started) } },
            modifier = Modifier.fillMaxSize(),
        ) { TeachClassScreenContent(viewModel, scope, submit, key, padding, doorState, showFinish) }
    }
}

private fun acceptStringPair(first: String, second: String) { }

private fun acceptString(text: String) { }

private fun doNothing() { }

private fun returnUnit() { }

private fun noAction() { }

private fun createStringState() = mutableStateOf("")

private fun createBooleanState(value: Boolean) = mutableStateOf(value)

@Composable
private fun renderDoorInfoItem(door: DoorInfo, itemScope: LazyItemScope) {
    // Shows the code text only when one exists and the door info is not empty; otherwise three
    // ghost blocks of 130, 60 and 60 dp stand in for the content.
    if (door.code() != null && !door.isEmpty) {
        val message = door.code()!!
        coloredLabel(message)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SkeletonBlock(Modifier.fillMaxWidth().height(130.dp))
            SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
            SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
        }
    }
}

@Composable
private fun renderSessionItem(door: ClassSession, itemScope: LazyItemScope) {
    // Forwards to the class header content.
    renderSessionDetails(door)
}

@Composable
private fun renderDoorCodeText(door: DoorInfo, itemScope: LazyItemScope) {
    // Expects door.code() to be non-null.
    val message = door.code()!!
    coloredLabel(message)
}

@Composable
private fun renderDoorTitle(text: String, itemScope: LazyItemScope) {
    // Same label style as the door text, tinted with the primary colour.
    coloredLabel(text, MaterialTheme.colorScheme.primary)
}

@Composable
private fun renderShowDoor(onShow: () -> Unit, itemScope: LazyItemScope) {
    // A full-width button with the pin icon that opens the door-code screen.
    staffButton("Show the door code", onShow, Modifier.fillMaxWidth(), Icons.Outlined.Pin)
}

@Composable
private fun renderRollCount(session: ClassSession, door: DoorInfo, itemScope: LazyItemScope) {
    // For example, a partial roll whose rows number 50 gets the title "Roll (the first 50)".
    val title = when {
        session.hasPartialRoll() -> "Roll (the first ${door.roll().size})"
        else -> "Roll"
    }
    // This one-argument ModeChoice is the section-header overload, not the selectable card.
    ModeChoice(title)
}

private fun setSearchQuery(query: MutableState<String>, text: String) {
    query.value = text
}

@Composable
private fun renderSearchBox(query: MutableState<String>, itemScope: LazyItemScope) {
    // The setter is remembered per state object and writes straight into the search state.
    DateHeaderChips("Find a student", query.value, remember(query) { { text: String -> setSearchQuery(query, text) } })
}

@Composable
private fun renderRollBody(door: DoorInfo, itemScope: LazyItemScope) {
    // An empty door info means still loading, so a ghost shows; a loaded door with no rows shows
    // the empty-roll message.
    if (door.isEmpty) {
        SkeletonBlock(Modifier.fillMaxWidth().height(60.dp))
    } else EmptyState(
        Icons.Outlined.Groups,
        "Nobody is on this roll",
        "Students are put on the roll when they enroll in the course or package.",
    )
}

/** Item key of a roll row. */
private val RollRow.keyed: Any get() {
    // Each roll row's own key is used as its lazy-list item key.
    return key
}

private fun onSessionTapped(onTap: (String) -> Unit, session: ClassSession) {
    // Passes the session's key, not its id.
    onTap(session.key)
}

private fun markTrueFlag(flag: MutableState<Boolean>) {
    flag.value = true
}

private fun markFalseFlag(flag: MutableState<Boolean>) {
    flag.value = false
}

private fun dismissThenInvoke(action: () -> Unit, flag: MutableState<Boolean>) {
    // The flag is cleared before the action runs, so the action sees the dismissed state.
    flag.value = false
    action()
}

@Composable
private fun closeClassConfirmation(
    session: ClassSession,
    open: MutableState<Boolean>,
    onClose: () -> Unit,
    doorInfo: DoorInfo,
) {
    // Inline confirmation inside the controls card, shown while the open flag is true.
    Column {
        Text(
            text = "Close this class?",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.W900,
        )
        val left = session.counts().unmarked()
        // For example, left = 1 with default mark "absent" gives "1 student is not marked and will
        // be absent. ", and left = 3 with any other default gives "3 students are not marked and
        // will be present. ".
        val defaultMsg = if (left > 0) {
            "$left ${if (left == 1) "student is" else "students are"} not marked and will be ${if (session.defaultMark() == "absent") "absent" else "present"}. "
        } else "Everyone is marked. "
        // The sentence about office-only changes is appended in every case.
        val trailing = defaultMsg + "After closing, only the office can change a mark."
        Text(
            text = trailing,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
            color = StaffColors.muted,
            fontSize = 13.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            staffQuietButton(
                label = "Not yet",
                onClick = { open.value = false },
                modifier = Modifier.weight(1f),
            )
            staffButton(
                label = "Close now",
                onClick = {
                    onClose()
                    open.value = false
                },
                modifier = Modifier.weight(1f),
                backgroundColor = doorInfo.errorColor(),
            )
        }
    }
}

@Composable
private fun teachClassControls(
    session: ClassSession,
    onAddStudents: () -> Unit,
    onSetAll: (String) -> Unit,
    open: MutableState<Boolean>,
    doorInfo: DoorInfo,
    onClose: () -> Unit,
) {
    // Bulk-mark, add-students and close controls under an open roll.
    Column(
        modifier = Modifier.padding(top = 6.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The bulk button appears only while some students are unmarked. It passes the class's
        // default mark, and the label states that same result.
        if (session.counts().unmarked() > 0) {
            val absent = session.defaultMark() == "absent"
            val opposite = if (absent) "Everyone else is absent" else "Everyone else is present"
            staffQuietButton(
                label = opposite,
                onClick = { onSetAll(session.defaultMark()) },
                modifier = Modifier.fillMaxWidth()
            )
        }
        staffQuietButton(
            label = "Add new students",
            onClick = onAddStudents,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.Add
        )
        // One shared flag switches between the close button and the inline confirmation card.
        if (!open.value) {
            staffButton(
                label = "Close the class",
                onClick = { open.value = true },
                modifier = Modifier.fillMaxWidth(),
                icon = Icons.Default.Lock,
                backgroundColor = doorInfo.errorColor()
            )
        } else {
            staffCard(modifier = Modifier.fillMaxWidth()) {
                closeClassConfirmation(session, open, onClose, doorInfo)
            }
        }
    }
}

private fun populateTeachList(
    session: ClassSession?,
    all: List<RollRow>,
    status: String?,
    onOpenDoor: () -> Unit,
    onAddStudents: () -> Unit,
    onSetAll: (String) -> Unit,
    query: MutableState<String>,
    onPick: (String, String) -> Unit,
    open: MutableState<Boolean>,
    doorInfo: DoorInfo,
    onClose: () -> Unit,
    lazy: LazyListScope,
) {
    // Without a session only the placeholder item is added, and the function stops there.
    if (session == null) {
        lazy.item(key = "ghost") { renderPlaceholder(doorInfo) }
        return
    }
    // Items follow in a fixed order with fixed keys: header, warning, status text, state label,
    // door or device, roll title, legend, search, empty roll, rows, actions.
    lazy.item(key = "head") { renderSessionDetails(session) }
    if (doorInfo.warning() != null) {
        // warning() is read again inside the item, and orEmpty turns null into an empty text.
        lazy.item(key = "message") { Text(text = doorInfo.warning().orEmpty()) }
    }
    // "One moment…" status is swallowed; other statuses shown as-is
    if (status != null && status != "One moment…") {
        lazy.item(key = "said") { Text(text = status) }
    }
    // Closed wins over "no students", so at most one of these two labels is shown.
    if (!session.attendanceOpen()) {
        lazy.item(key = "closed") { Text(text = "Closed", fontSize = 12.sp) }
    } else if (!session.hasStudents()) {
        lazy.item(key = "look") { Text(text = "Look", fontSize = 12.sp) }
    }
    // The door-code button needs an open class with students whose verification is "code";
    // "device" gets a plain label instead.
    if (session.attendanceOpen() && session.hasStudents() && session.verification() == "code") {
        lazy.item(key = "door") { renderDoorCode(onOpenDoor) }
    }
    if (session.attendanceOpen() && session.hasStudents() && session.verification() == "device") {
        lazy.item(key = "device") { Text(text = "Device", fontSize = 12.sp) }
    }
    // The roll title item is always present once a session exists.
    lazy.item(key = "h-roll") { renderRollTitle(session, doorInfo) }
    if (session.attendanceOpen() && session.hasStudents() && doorInfo.studentRows().isNotEmpty()) {
        lazy.item(key = "legend") { Text(text = "Legend", fontSize = 12.sp) }
    }
    // The threshold counts every row on the roll, not the filtered list. A search that narrows the
    // rows to a few keeps its box, so the text can be cleared.
    if (doorInfo.studentRows().size > 8) {
        lazy.item(key = "search") { renderSearch(query) }
    }
    // Also based on the full roll, so a search with no matches shows an empty list without the
    // empty-roll message.
    if (doorInfo.studentRows().isEmpty()) {
        lazy.item(key = "roll-empty") { renderEmptyRoll(doorInfo) }
    }
    // Only the filtered rows are drawn. Marking is enabled when attendance is open, and edit
    // wording depends on hasStudents.
    lazy.items(all, key = { row -> rowKey(row) }) { row ->
        rollLine(row, session.attendanceOpen(), session.hasStudents(), onPick)
    }
    // Bulk, add and close controls appear only for an open class with students.
    if (session.attendanceOpen() && session.hasStudents()) {
        lazy.item(key = "actions") {
            teachClassControls(session, onAddStudents, onSetAll, open, doorInfo, onClose)
        }
    }
}

@Composable
private fun rollLineContent(
    row: RollRow, marking: Boolean, editable: Boolean, onAction: (String, String) -> Unit
) {
    // Below 300 dp of width the avatar is dropped, and the buttons shrink from 36 to 34 dp with
    // tighter spacing.
    BoxWithConstraints {
        val narrow = maxWidth < 300.dp
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!narrow) {
                AvatarInitial(row.studentName, 34.dp)
                Spacer(Modifier.width(10.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    row.studentName.ifBlank { "Student" },
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // Only "device" and "code" get a label; any other value leaves it empty.
                val how = when (row.how) {
                    "device" -> "Device"
                    "code" -> "Door code"
                    else -> ""
                }
                // For example, "Door code" and the note "late bus" give "Door code · late bus",
                // and two blank parts hide the line.
                val dot = listOf(how, row.note).filter { it.isNotBlank() }.joinToString(" · ")
                if (dot.isNotBlank()) {
                    Text(
                        dot,
                        color = StaffInk.softColor(),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // While marking, one button per status is shown; otherwise only the current status chip.
            if (!marking) {
                MarkChip(row.status, editable)
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(if (narrow) 4.dp else 6.dp)) {
                    options.forEach { (status, label) ->
                        val selected = row.status == status
                        val tint = markTint(status)
                        Box(
                            modifier = Modifier.size(if (narrow) 34.dp else 36.dp).clip(CircleShape)
                                .background(if (selected) tint else Color.Transparent)
                                .border(1.dp, if (selected) tint else StaffInk.hairlineColor(), CircleShape)
                                .clickable { onAction(row.key(), status) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                label,
                                color = if (selected) MaterialTheme.colorScheme.surface else StaffInk.softColor(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun doorCodeScreenBody(doorCode: State<DoorInfo>, teacherKey: String, ticks: MutableIntState, pad: PaddingValues) {
    // Delegated read, so this body recomposes when the door info changes.
    val info by doorCode
    // The session is only shown when the door info belongs to this teacher.
    val session: ClassSession? = info.session?.takeIf { info.teacherKey == teacherKey }
    // keepScreenOn keeps the display awake while the code is on screen, and the door info's error
    // becomes the panel's message.
    DoorCodeContent(session, ticks.intValue, info.error, pad, Modifier.keepScreenOn())
}

// region — the door code a student types into the app.
@Composable
private fun DoorCodeColumn(code: DoorCode, secondsLeft: Int) {
    // Draws the formatted code, scaled by fitText to the width, and a line about when it changes.
    Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.CenterHorizontally) {
        Text("Type this in the app", color = StaffInk.soft, fontSize = 14.sp)
        fitText(AttendanceFormats.formatCode(code.value), 76.sp, FontWeight.Bold,
            MaterialTheme.colorScheme.onSurface, Modifier.fillMaxWidth().padding(vertical = 6.dp), TextAlign.Center)
        // A fixed code always says it stays the same. A rotating code with secondsLeft 4 shows
        // "Changes in 4 s", and 0 or -1 shows "Getting the next code…".
        Text(when {
                 !code.rotates -> "This code stays the same until the class is closed."
                 secondsLeft > 0 -> "Changes in ${secondsLeft} s"
                 else -> "Getting the next code…"
             },
            color = if (secondsLeft in 1..5) StaffInk.late else StaffInk.soft,
            fontSize = 14.sp, fontWeight = FontWeight.Medium, style = tabularTextStyle)
    }
}
// endregion

// region — open a class.
private fun updateForm(form: androidx.compose.runtime.MutableState<NewClassForm>, error: androidx.compose.runtime.MutableState<String?>, value: NewClassForm) {
    // Any edit to the form clears the shown error.
    writeForm(form, value)
    writeError(error, null)
}

private fun submitNewClass(
        scope: kotlinx.coroutines.CoroutineScope,
        form: androidx.compose.runtime.MutableState<NewClassForm>,
        error: androidx.compose.runtime.MutableState<String?>,
        busy: androidx.compose.runtime.MutableState<Boolean>,
        attendance: AttendanceViewModel,
        nav: CorrectionRequest) {
    // Checks run in order: batch, day, then both times. The first failure sets its message and
    // stops.
    val draft = readForm(form)
    // The return inside run leaves submitNewClass, not only the lambda.
    val pick = draft.batch ?: run {
        writeError(error, "Pick the course or package"); return
    }
    if (draft.day.isBlank()) { writeError(error, "Pick the day"); return }
    if (draft.start.isBlank() || draft.end.isBlank()) { writeError(error, "Pick when the class starts and ends"); return }
    // Nothing is launched while busy reads true, so a repeated tap does not start a
    // second createNewClass.
    if (readBusy(busy)) return
    // The creation runs in the screen's coroutine scope with the picked batch and the same form,
    // error and busy states.
    scope.launch { createNewClass(attendance, pick, nav, busy, form, error) }
}

@Composable
private fun NewClassScreenContent(
        pair: Pair<String, String>?,
        scope: kotlinx.coroutines.CoroutineScope,
        attendance: AttendanceViewModel,
        nav: CorrectionRequest,
        form: androidx.compose.runtime.MutableState<NewClassForm>,
        batches: androidx.compose.runtime.MutableState<List<Batch>>,
        busy: androidx.compose.runtime.MutableState<Boolean>,
        error: androidx.compose.runtime.MutableState<String?>,
        padding: PaddingValues) {
    // A notice replaces the form, and the early return skips it.
    pair?.let { (door, day) ->
        TeachHeader(door, day, padding)
        return
    }
    val current = readForm(form)
    // Reads the current states here, so edits to the form, the results, the busy flag or the error
    // recompose this content.
    NewClassContent(current, readBatches(batches), readBusy(busy), readError(error), { updateForm(form, error, it) }, { submitNewClass(scope, form, error, busy, attendance, nav) }, padding)
}
// endregion

// region ════════════════════════════════════════════════════════════════════════════
//  NEW CLASS — choose the course or package, then the day and the times.
// ════════════════════════════════════════════════════════════════════════════════════

private fun ignoreDraft(form: NewClassForm) {}

private fun selectCourseMode(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    // Changing the kind also drops the picked batch, since it belongs to the other kind.
    onForm(form.copy(kind = "course", batch = null))
}

private fun selectPackageMode(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    onForm(form.copy(kind = "package", batch = null))
}

private fun clearBatch(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    onForm(form.copy(batch = null))
}

@Composable
private fun ChangeButton(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    // Tapping Change clears the batch, which brings the search box and results back.
    Text("Change", Modifier.clip(RoundedCornerShape(50)).clickable { clearBatch(onForm, form) }.padding(6.dp),
        color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
}

@Composable
private fun BatchTitle(batch: Batch, onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    // A blank batch name shows as "Batch".
    TitleRow(batch.name.ifBlank { "Batch" }, "Everyone enrolled in it is put on the roll.",
        trailing = { ChangeButton(onForm, form) })
}

private fun updateSearch(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    // Each keystroke writes the search text, and newClassScreen debounces the lookup.
    onForm(form.copy(search = text))
}

@Composable
private fun BatchLabel(batch: Batch) {
    // Batch names wrap to two lines and then end with an ellipsis.
    Text(batch.name.ifBlank { "Batch" }, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
        fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 2)
}

private fun updateStartField(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    onForm(form.copy(start = text))
}

private fun updateEndField(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    onForm(form.copy(end = text))
}

private fun updateDateField(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    onForm(form.copy(day = text))
}

private fun selectRollMode(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    onForm(form.copy(mode = "roll"))
}

private fun selectCodeMode(onForm: (NewClassForm) -> Unit, form: NewClassForm) {
    onForm(form.copy(mode = "code"))
}

private fun updateNotesField(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    // For example, a pasted 200-character topic keeps its first 120 characters.
    onForm(form.copy(topic = text.take(120)))
}

private fun updateLocationField(onForm: (NewClassForm) -> Unit, form: NewClassForm, text: String) {
    // The room is cut to 60 characters the same way.
    onForm(form.copy(room = text.take(60)))
}

@Composable
private fun ModeChoiceLabel(title: String, detail: String) {
    // Allows up to five lines of detail under the title.
    TitleRow(title, detail, maxLines = 5)
}

private fun selectBatch(onForm: (NewClassForm) -> Unit, form: NewClassForm, batch: Batch) {
    // Picking a batch also empties the search, so pressing Change later starts from a blank box.
    onForm(form.copy(batch = batch, search = ""))
}
// endregion

@Composable
private fun ModeChoice(
    title: String,
    text: String,
    on: Boolean,
    onClick: () -> Unit,
) {
    // Only the selected card gets the 1.5 dp primary outline. The outline is drawn with the same
    // 20 dp rounded shape and added after fillMaxWidth.
    val shape = RoundedCornerShape(20.dp)
    val base = Modifier.fillMaxWidth()
    // Only the selected choice gets an outline.
    val chosen = if (on) {
        Modifier.border(1.5.dp, MaterialTheme.colorScheme.primary, shape)
    } else {
        Modifier
    }
    ChoiceCard(base.then(chosen), onClick, 14.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(
                text,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * These one-line readers and writers only get or set a state's value; reading through them inside
 * a composable still subscribes it to that state.
 */
private fun readAttStatus(state: State<AttStatus>): AttStatus = state.value

private fun readClassesState(state: State<LoadState>): LoadState = state.value

private fun readString(state: MutableState<String>): String = state.value

private fun writeString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusChoice(state: State<AttStatus>): AttStatus = state.value

@Composable
private fun TeachClassesError(classes: LoadState) {
    // The load status error is shown when present; otherwise the fallback asks the user to pull to
    // retry.
    val message = classes.status.error
        ?: "Could not load the classes. Pull down to try again."
    InfoMessage(message)
}

private fun readRowState(state: State<DoorInfo>): DoorInfo = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readQuery(state: MutableState<String>): String = state.value

private fun writeQuery(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readChecked(state: MutableState<Boolean>): Boolean = state.value

private fun writeChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStatusPick(state: State<AttStatus>): AttStatus = state.value

private fun readSelection(state: State<DoorInfo>): DoorInfo = state.value

private fun readIntValue(state: MutableIntState): Int = state.intValue

private fun writeIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readStatusFinal(state: State<AttStatus>): AttStatus = state.value

private fun readForm(state: MutableState<NewClassForm>): NewClassForm = state.value

private fun writeForm(state: MutableState<NewClassForm>, value: NewClassForm) {
    state.value = value
}

private fun readBatches(state: MutableState<List<Batch>>): List<Batch> = state.value

private fun writeBatches(state: MutableState<List<Batch>>, list: List<Batch>) {
    state.value = list
}

private fun readError(state: MutableState<String?>): String? = state.value

private fun writeError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun newStringState(): MutableState<String?> = mutableStateOf(null)

/**
 * Returns the session id.
 */
private fun getSessionValue(session: ClassSession): Any? = session.id

/**
 * Choosing the date held in draft sends null, so the default day loads; any other date loads that
 * day.
 */
private fun onClassNameChanged(viewModel: AttendanceViewModel, draft: MutableState<String>, name: String) {
    // Picking today's date again loads the default (null) day.
    viewModel.loadClasses(if (name == readString(draft)) null else name)
}

private fun onClassFieldChanged(callbacks: NavCallbacks, value: String) {
    // Navigates to a class with the given value.
    callbacks.onGo("class", value)
}

private fun onNewClassEdited(callbacks: NavCallbacks, state: State<LoadState>, draft: MutableState<String>) {
    // The new class takes the loaded list's date, or the draft date when the list has none.
    val value = readClassesState(state).date ?: readString(draft)
    callbacks.onGo("new-class", value)
}

private fun refreshClasses(viewModel: AttendanceViewModel, refreshing: MutableState<Boolean>) {
    // The flag is set before loading starts, so the spinner condition in TeachClassesBody can be
    // true during the load.
    writeFlag(refreshing, true)
    viewModel.loadClasses()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TeachClassesBody(
    notice: Pair<String, String>?,
    viewModel: AttendanceViewModel,
    refreshing: MutableState<Boolean>,
    classes: State<LoadState>,
    today: MutableState<String>,
    callbacks: NavCallbacks,
    pad: PaddingValues,
) {
    // A notice replaces the list and pull-to-refresh.
    if (notice != null) {
        TeachHeader(notice.first, notice.second, pad)
        return
    }
    // The spinner needs both a user pull and a load in progress; flag true with loading false
    // hides it.
    val isRefreshing = readFlag(refreshing) && readClassesState(classes).status.loading
    // Remembered with the view model, so the same refresh lambda is reused.
    val onRefresh = remember(viewModel) { { refreshClasses(viewModel, refreshing) } }
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        val classesState = readClassesState(classes)
        val todayDate = readString(today)
        TeachClassesContent(
            classesState,
            todayDate,
            { name: String -> onClassNameChanged(viewModel, today, name) },
            { value: String -> onClassFieldChanged(callbacks, value) },
            { onNewClassEdited(callbacks, classes, today) },
            pad,
        )
    }
}

private fun previousDay(onDateChange: (String) -> Unit, date: String) {
    // Shifts the date one day back and passes the new date on.
    onDateChange(AttendanceFormats.shiftDays(date, -1))
}

private fun nextDay(onDateChange: (String) -> Unit, date: String) {
    // Shifts the date one day forward.
    onDateChange(AttendanceFormats.shiftDays(date, 1))
}

@Composable
private fun DateHeader(date: String?, today: String?, onDateChange: (String) -> Unit) {
    // A null date reads "Today" with both arrows off, today's date reads "Today · " plus the date,
    // and any other date is formatted by formatDate(date, true).
    val label = if (date == null) {
        "Today"
    } else if (date == today) {
        "Today \u00b7 " + AttendanceFormats.formatDate(date)
    } else {
        AttendanceFormats.formatDate(date, true)
    }
    // A null date gives null callbacks, which DateStepper turns into disabled arrows.
    val onPrevious: (() -> Unit)? = if (date == null) null else {
        { previousDay(onDateChange, date) }
    }
    val onNext: (() -> Unit)? = if (date == null) null else {
        { nextDay(onDateChange, date) }
    }
    DateStepper(label, onPrevious, onNext)
}

// Status chip shown at the end of the class header row.
@Composable
private fun ClassStatusBadge(session: ClassSession) {
    // Open uses the primary colour; closed uses the soft ink colour with a lock icon.
    if (session.isOpen) {
        staffChip(
            "Open",
            MaterialTheme.colorScheme.primary,
        )
    } else {
        staffChip(
            "Closed",
            StaffInk.instance.softColor,
            icon = Icons.Outlined.Lock,
        )
    }
}

// Body of the class header: title, details line, status chip and the counts row.
@Composable
private fun ClassHeadContent(session: ClassSession) {
    // Builds the class header: a title from the course code and name, a details line, the status
    // chip and the counts. For example, code "C1" and name "" give "C1", and two blanks give
    // "Class".
    val who = listOf(session.courseCode, session.courseName)
        .filter { it.isNotBlank() }
        .joinToString(": ")
        .ifBlank { "Class" }
    // Date, time range, room and kind are joined with " · ", with blank parts dropped.
    val meta = listOf(
        AttendanceFormats.formatDate(session.date),
        AttendanceFormats.formatTimeRange(session.startTime, session.endTime, session.period),
        session.room,
        AttendanceFormats.formatKind(session.kind),
    ).filter { it.isNotBlank() }.joinToString(" · ")

    Column(verticalArrangement = Arrangement.Top) {
        TitleRow(
            title = who,
            subtitle = meta,
            trailingContent = {
                ClassStatusBadge(session)
            },
        )
        Spacer(Modifier.height(14.dp))
        // The counts row sits under the title after a 14 dp gap.
        CountsRow(session.counts)
    }
}

/**
 * Sends the row's student id, not its key, with the chosen status.
 */
private fun invokeRowAction(action: (String, String) -> Unit, row: RollRow, status: String) = action(row.studentId, status)

// ---- the frames and parts the pieces above call ----

/** The teacher's pages are handed the attendance navigation. */
typealias AttendanceNav = NavCallbacks
/**
 * ScreenActions and CorrectionRequest are further names for NavCallbacks, so all three can be
 * passed interchangeably.
 */
typealias ScreenActions = NavCallbacks
typealias CorrectionRequest = NavCallbacks

@Composable
fun teachClassesScreen(nav: NavCallbacks) = TeachClassesScreen(nav)

/** A new class on [day] (today when null); once made, its roll opens. */
@Composable
fun newClassScreen(day: String?, nav: NavCallbacks) {
    // Holds the new-class form state and runs a debounced batch lookup, then draws the form or a
    // notice.
    val vm = koinInject<AttendanceViewModel>()
    val status by vm.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // With no day given, the form starts on the device's current date in ISO form from LocalDate.
    val form = remember { mutableStateOf(NewClassForm(day = day ?: java.time.LocalDate.now().toString())) }
    val batches = remember { mutableStateOf<List<Batch>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val kind = form.value.kind
    val search = form.value.search
    // Each keystroke cancels the pending delay, so the lookup runs only after a 300 ms pause;
    // typing "mat" quickly gives one load for "mat".
    LaunchedEffect(kind, search, form.value.batch == null) {
        // Once a batch is picked the key changes but no lookup runs, and the last results are
        // kept.
        if (form.value.batch == null) {
            delay(300)
            batches.value = vm.loadBatches(kind, search.trim())
        }
    }
    // The notice is worked out from the view model's state on every recomposition.
    staffPage("New class", onBack = nav.onBack) { pad ->
        NewClassScreenContent(attendanceNotice(status?.used, status?.can), scope, vm, nav, form, batches, busy, error, pad)
    }
}

@Composable
private fun staffScreen(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) = staffPage(title, onBack, content = content)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun teachClassesList(
    attendance: AttendanceViewModel,
    state: LoadState,
    refreshing: Boolean,
    onRefreshingChange: (Boolean) -> Unit,
    message: String,
    nav: AttendanceNav,
    padding: PaddingValues,
) {
    // Remembered once per composition, so the today value does not change while the screen stays
    // shown past midnight.
    val today = remember { java.time.LocalDate.now().toString() }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { onRefreshingChange(true); attendance.loadClasses(state.day) },
        modifier = Modifier.fillMaxSize(),
    ) {
        TeachClassesContent(
            state,
            today,
            { day -> attendance.loadClasses(if (day == today) null else day) },
            { id -> nav.go("class", id) },
            { nav.go("new-class", state.date ?: today) },
            padding,
        )
    }
}

@Suppress("UNUSED_PARAMETER")
private fun TeachClassesList(
    state: LoadState, data: ClassList, day: String, today: String,
    onDay: (String) -> Unit, onOpen: (String) -> Unit, onNew: () -> Unit, scope: LazyListScope,
) = scope.classesItems(state, data, state.date ?: day, today, onDay, onOpen, onNew)

@Composable
private fun DayItem(day: String, today: String, onDay: (String) -> Unit) = DateHeader(day, today, onDay)

@Composable
private fun LazyItemScope.StaleItem() = TeachAttendanceSingletons.spacer(this)

@Composable
private fun LazyItemScope.GhostItem() = TeachAttendanceSingletons.skeletonColumn(this)

@Composable
private fun LazyItemScope.EmptyItem() = TeachAttendanceSingletons.noClassesMessage(this)

@Composable
private fun FailedItem(state: LoadState) = TeachClassesError(state)

@Composable
private fun ClassCard(session: ClassSession) = ClassCardContent(session)

@Composable
private fun StaffListRow(title: String, subtitle: String, trailing: @Composable () -> Unit) = TitleRow(title, subtitle, trailing = trailing)

@Composable
private fun ClassCardTrailing() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = StaffInk.faintColor())

private object StaffTone {
    // Composable getters map tone names onto StaffInk colours, read during composition.
    val muted @Composable get() = StaffInk.soft
    val success @Composable get() = StaffInk.good
    val warning @Composable get() = StaffInk.late
    val danger @Composable get() = StaffInk.back
}

@Composable
private fun staffPrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier, icon: ImageVector) = staffButton(text, onClick, modifier, icon)

@Composable
private fun DateStepper(label: String, onPrevious: (() -> Unit)?, onNext: (() -> Unit)?) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A null callback disables its arrow; the click lambda also guards with a null-safe call.
        IconButton(onClick = { onPrevious?.invoke() }, enabled = onPrevious != null) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Day before") }
        Text(label, Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold)
        IconButton(onClick = { onNext?.invoke() }, enabled = onNext != null) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Day after") }
    }
}

@Composable
private fun StatTile(value: String, label: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    // The number sits over its label in soft 11 sp text.
    Column(Modifier.padding(horizontal = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(label, color = StaffInk.softColor(), fontSize = 11.sp)
    }
}

@Composable
private fun TeachHeader(title: String, text: String, padding: PaddingValues) = OfficeKeepsContent(title, text, padding)

/** Pull to refresh on the roll: reads the class again. */
private fun sendDoorAndMark(viewModel: AttendanceViewModel, key: String, started: MutableState<Boolean>) {
    // started is set before the reload, which lets renderTeachClassScreen show the spinner while
    // the door info is empty.
    started.value = true
    viewModel.reloadSession(key)
}

@Composable
private fun TeachClassScreenContent(
    viewModel: AttendanceViewModel,
    scope: CoroutineScope,
    nav: CorrectionRequest,
    key: String,
    padding: PaddingValues,
    doorState: State<DoorInfo>,
    showFinish: MutableState<Boolean>,
) {
    // Read here, so the roll and the callbacks below see the current door state.
    val door = doorState.value
    TeachClassContent(
        door,
        null,
        onMark = viewModel::mark,
        onRest = { status -> door.rows.filter { it.status.isBlank() }.forEach { viewModel.mark(it.studentId, status) } },
        onClose = { viewModel.finish(key) },
        onDoor = { nav.go("door", key) },
        onAddEnrolled = { viewModel.addStudents() },
        padding = padding,
        confirmClose = showFinish.value,
    )
}

@Composable
private fun LazyItemScope.renderPlaceholder(door: DoorInfo) = renderDoorInfoItem(door, this)

@Composable
private fun renderSessionDetails(session: ClassSession) = ClassHeadContent(session)

@Composable
private fun LazyItemScope.renderDoorCode(onShow: () -> Unit) = renderShowDoor(onShow, this)

@Composable
private fun LazyItemScope.renderRollTitle(session: ClassSession, door: DoorInfo) = renderRollCount(session, door, this)

@Composable
private fun LazyItemScope.renderSearch(query: MutableState<String>) = renderSearchBox(query, this)

@Composable
private fun LazyItemScope.renderEmptyRoll(door: DoorInfo) = renderRollBody(door, this)

/**
 * Gives the row's own key to the lazy list.
 */
private fun rowKey(row: RollRow): Any = row.keyed

@Composable
private fun rollLine(row: RollRow, open: Boolean, editable: Boolean, onPick: (String, String) -> Unit) = rollLineContent(row, open, editable, onPick)

@Composable
private fun DateHeaderChips(label: String, value: String, onChange: (String) -> Unit) = TextBox(label, value, onChange)

@Composable
private fun ModeChoice(title: String) = sectionHeader(title)

@Composable
private fun EmptyState(icon: ImageVector, title: String, text: String) = staffEmpty(icon, title, text)

@Composable
private fun SkeletonBlock(modifier: Modifier) = staffGhost(modifier)

@Composable
private fun coloredLabel(text: String, color: Color = StaffInk.softColor()) = Text(text, color = color, fontSize = 13.sp)

/**
 * Present, late and absent each get their own tint; every other value, including "excused" and
 * blank, shares the last one.
 */
private fun markTint(status: String): Color = when (status) {
    "present" -> Color(0xFF15803D)
    "late" -> Color(0xFFB45309)
    "absent" -> Color(0xFFD03A32)
    else -> Color(0xFF64748B)
}

@Composable
private fun MarkChip(status: String, editable: Boolean) {
    // A blank status reads "Not marked" when editable and "No mark" otherwise; any other status
    // shows its statusLabel in its tint.
    if (status.isBlank()) staffChip(if (editable) "Not marked" else "No mark", StaffInk.softColor())
    else staffChip(AttendanceFormats.statusLabel(status), markTint(status))
}

@Composable
private fun renderSessionNote(note: String) {
    // Draws nothing for a blank note.
    if (note.isNotBlank()) Text(note, color = StaffInk.softColor(), fontSize = 13.sp, textAlign = TextAlign.Center)
}

@Composable
private fun DoorCodeContent(code: DoorCode, secondsLeft: Int) = DoorCodeColumn(code, secondsLeft)
