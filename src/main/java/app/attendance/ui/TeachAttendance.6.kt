package app.attendance.ui

import P.aG_2
import P.bj
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.attendance.ClassSession
import staff.ui.StaffInk
import staff.ui.staffCard
import staff.ui.staffEmpty
import staff.ui.staffGhost
import staff.ui.staffNote

// The door-code panel for a class: the code itself, its countdown message and the notes under it.
@Composable
internal fun DoorCodeContent(
    session: ClassSession?,
    secondsLeft: Int = -1,
    message: String? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    modifier: Modifier = Modifier,
) {
    // verticalScroll comes before padding so the padding sits inside the scrolled content and
    // scrolls with it, while fillMaxSize still sizes the viewport.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(12.dp))
        // Read once into a local val so the else branch can smart-cast it to non-null; a property
        // read can't be relied on to stay the same between checks.
        val code = session?.doorCode
        if (session == null) {
            // No class yet: show the message if there is one, else a loading placeholder.
            if (message != null) staffNote(message)
            else staffGhost(Modifier.fillMaxWidth().height(220.dp))
        } else when {
            // A closed class has no door code.
            !session.isOpen -> staffEmpty(
                aG_2.a(K.a.d_2.a),
                "This class is closed",
                "A closed class takes no more codes.",
            )
            // No code to show: the class is taken another way, or these staff may not see it.
            code == null -> staffEmpty(
                bj.a(K.a.d_2.a),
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
                Text(
                    com.selvario.attendance.AttendanceFormats.SessionFormatter.scheduleLine(session.startTime, session.endTime, session.date),
                    color = StaffInk.softColor(),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Spacer(Modifier.height(22.dp))
                staffCard(Modifier.fillMaxWidth(), padding = 22.dp) {
                    // code is non-null here because the code == null branch above catches it;
                    // secondsLeft passes through unchanged, including its -1 default.
                    DoorCodeContent(code, secondsLeft)
                }
                Spacer(Modifier.height(16.dp))
                renderSessionNote(session.note)
                // The message shows only here and when there is no session yet; the closed and
                // no-code branches never show it.
                if (message != null) {
                    Spacer(Modifier.height(14.dp))
                    staffNote(message)
                }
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
