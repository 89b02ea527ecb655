/*
 * Builds the "My phone" page that puts this phone's office chat notifications into quiet mode, and
 * the overflow-menu entry that opens it. OfficeMorePages holds three pieces of page state: a
 * request-running flag, the last error text, and whether the time-picker sheet is open. It passes
 * them down through morePagesContent to QuietContent, which renders the status card, the quiet
 * choices and the office-hours note. Every button and chip ends up in loadUntilText, which calls
 * store.setQuiet and either stores the returned error or announces the new status through say.
 * Quiet end times are ISO-8601 instant strings, and null means there is no end.
 */
package app.office.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsOff
import app.chat.ui.morePage
import app.chat.ui.scheduleSheet
import app.theme.Dimens
import com.selvario.chat.office.OfficeChatStore
import com.selvario.chat.office.OfficeHome
import com.selvario.chat.office.OfficeMe
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import staff.ui.StaffInk
import staff.ui.iconPatch
import staff.ui.rememberNowMs
import staff.ui.staffButton
import staff.ui.staffCard
import staff.ui.staffNote

/** The quiet-mode choices; each one turns "now" into the end of the quiet time (null: no end). */
fun quietChoices(zone: TimeZone = TimeZone.currentSystemDefault()): List<UntilLabel> = listOf(
    UntilLabel("For 1 hour") { oneHourEnd(it) },
    UntilLabel("For 3 hours") { threeHoursEnd(it) },
    UntilLabel("Until tomorrow 9 AM") { tomorrowNineAmEnd(zone, it) },
    UntilLabel("Until I turn it back on") { untilTurnedOnEnd(it) },
)

/**
 * "My phone" page: quiet mode for the office chat notifications on this phone,
 * plus the institute's setting for ringing outside office hours.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun QuietContent(
    me: OfficeMe,
    ringOutsideHours: Boolean,
    nowMs: Long,
    choices: List<UntilLabel>,
    busy: Boolean = false,
    error: String? = null,
    onQuiet: (String?) -> Unit,
    onPickTime: () -> Unit,
    onRing: () -> Unit,
) {
    // The Box fills the screen and aligns its content to TopCenter, so on wide screens the
    // width-capped Column below stays centred.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The Column is capped at 760dp wide, and its bottom padding adds the navigation-bar inset
        // to 40dp so the last text clears the system bar when scrolled to the end.
        Column(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.pageGutter)
                .padding(
                    top = 6.dp,
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 40.dp + 0.dp,
                )
        ) {
            // error is the text returned by the last failed setQuiet call; a later successful call
            // sets it back to null, which removes this note.
            if (error != null) {
                staffNote(error, modifier = Modifier.padding(bottom = 10.dp))
            }
            staffCard(Modifier.fillMaxWidth()) {
                statusRow(me)
            }
            // The button that ends quiet mode appears only while quiet. It calls onRing, which
            // sends quiet=false with no end time.
            if (me.quiet) {
                staffButton(
                    "Turn it back on",
                    onRing,
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    Icons.Outlined.NotificationsActive,
                    busy = busy,
                )
            }
            // The heading wording depends on the state: when already quiet, picking a choice sets
            // a new end time instead of starting quiet mode.
            Text(
                text = if (me.quiet) "Or stay quiet" else "Turn this phone quiet",
                modifier = Modifier.padding(top = 20.dp, bottom = 8.dp),
                color = StaffInk.softColor(),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The choice chips wrap onto extra lines when they do not fit, with 8dp gaps in both
            // directions.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                choiceList(choices, busy, onPickTime, onQuiet, nowMs)
            }
            Text(
                text = "Quiet stops the office chat notifications on this phone only. The inbox still shows every chat, and the others in the team are told as before.",
                modifier = Modifier.padding(top = 16.dp),
                color = StaffInk.faintColor(),
                fontSize = 12.sp,
            )
            Text(
                text = "Outside office hours",
                modifier = Modifier.padding(top = 22.dp, bottom = 6.dp),
                color = StaffInk.softColor(),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // This is read-only text driven by the home's ringOutsideHours flag; nothing on this
            // page changes that setting.
            Text(
                text = if (ringOutsideHours) {
                    "The institute chose that the team's phones ring outside office hours too."
                } else {
                    "The institute keeps the team's phones quiet outside office hours."
                },
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
            )
            Text(
                text = "An admin changes this in the admin panel (Chat settings).",
                modifier = Modifier.padding(top = 4.dp),
                color = StaffInk.faintColor(),
                fontSize = 12.sp,
            )
        }
    }
}

/** Overflow-menu entry that opens the "quiet" page. */
@Composable
fun OfficeMoreMenuItems(
    office: OfficeChatStore,
    close: () -> Unit,
    open: (String) -> Unit,
) {
    // If the office home has not loaded yet, quiet is taken as false, so the entry shows "ringing"
    // until data arrives.
    val home = readHome(office.home.collectAsStateWithLifecycle())
    val quiet = home?.me?.quiet ?: false
    DropdownMenuItem(
        text = { myPhoneLabel(quiet) },
        onClick = {
            close()
            open("quiet")
        },
        leadingIcon = { ringIcon(quiet) },
    )
}

/** Shows the "quiet" page when it is the open page and the office home is loaded. */
@Composable
fun OfficeMorePages(
    office: OfficeChatStore,
    page: String?,
    close: () -> Unit,
    say: (String) -> Unit,
) {
    // Both early returns come before the remember calls. While the page is closed or the home is
    // null, the busy flag, error and sheet state are dropped, and reopening the page starts with
    // no error and the sheet closed.
    if (page != "quiet") return
    val home = readHomeState(office.home.collectAsStateWithLifecycle()) ?: return
    val scope = rememberCoroutineScope()
    val nowMs = rememberNowMs()
    val loading = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf<String?>(null) }
    val visible = remember { mutableStateOf(false) }
    // The page content and the scheduleSheet are composed side by side. The sheet is shown only
    // while the visible flag is true.
    morePage("My phone", close, "Office chats") {
        morePagesContent(home, nowMs, scope, office, say, loading, text, visible)
    }
    if (readVisible(visible)) {
        // A time picked in the sheet goes to applyUntilText as a non-null end string; dismissing
        // the sheet only hides it.
        scheduleSheet(
            "Quiet until",
            { value -> applyUntilText(visible, scope, loading, office, say, text, value) },
            { hideUntil(visible) },
        )
    }
}

/**
 * Reads the store's home fields and wires each QuietContent callback to the shared state holders.
 * The choice list is remembered, so quietChoices runs only once here and its time zone is the
 * system default read at that moment.
 */
@Composable
private fun morePagesContent(
    home: OfficeHome,
    nowMs: Long,
    scope: CoroutineScope,
    store: OfficeChatStore,
    say: (String) -> Unit,
    loading: MutableState<Boolean>,
    text: MutableState<String?>,
    visible: MutableState<Boolean>,
) {
    val me = home.me ?: return
    val ringOutsideHours = home.ringOutsideHours
    val choices = remember { quietChoices() }
    QuietContent(
        me = me,
        ringOutsideHours = ringOutsideHours,
        nowMs = nowMs,
        choices = choices,
        busy = readFlag(loading),
        error = readText(text),
        onQuiet = { value -> saveAndUpdate(scope, loading, store, say, text, value) },
        onPickTime = { showUntilOn(visible) },
        onRing = { startUntilLoad(scope, loading, store, say, text) }
    )
}

/**
 * Shows one of two icons, tinted with the late colour when quiet and the good colour otherwise.
 * Beside it are a bold "Quiet" or "Ringing" title and a subtitle built by quietStatusLabel from
 * the quiet flag and the current end time.
 */
@Composable
private fun statusRow(me: OfficeMe) {
    val quiet = me.quiet
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val icon = if (quiet) {
            Icons.Outlined.NotificationsOff
        } else {
            Icons.Outlined.NotificationsActive
        }
        val tint = if (quiet) StaffInk.lateColor() else StaffInk.goodColor()
        iconPatch(icon, tint)
        Spacer(modifier = Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = if (quiet) "Quiet" else "Ringing",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = quietStatusLabel(me.quiet, me.quietUntil),
                color = StaffInk.softColor(),
                fontSize = 13.sp,
            )
        }
    }
}

@Composable
private fun choiceList(
    choices: List<UntilLabel>,
    busy: Boolean,
    onPickTime: () -> Unit,
    onQuiet: (String?) -> Unit,
    nowMs: Long,
) {
    for (choice in choices) {
        Text(
            text = choice.label,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                .clickable(enabled = !busy) { invokeChoice(onQuiet, choice, nowMs) }
                .padding(horizontal = 14.dp, vertical = 9.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
    Text(
        text = "Until a time I pick",
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .border(1.dp, StaffInk.lineColor(), RoundedCornerShape(50))
            .clickable(enabled = !busy, onClick = onPickTime)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        color = StaffInk.softColor(),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/**
 * The end time is computed only when a chip is clicked. It uses nowMs as of the last
 * recomposition, and a null result from the "turn it back on" choice is passed through unchanged.
 */
private fun invokeChoice(onQuiet: (String?) -> Unit, choice: UntilLabel, nowMs: Long) {
    onQuiet(choice.until(nowMs))
}

@Composable
private fun myPhoneLabel(quiet: Boolean) {
    Text(if (quiet) "My phone: quiet" else "My phone: ringing")
}

@Composable
private fun ringIcon(quiet: Boolean) {
    Icon(
        if (quiet) {
            Icons.Outlined.NotificationsOff
        } else {
            Icons.Outlined.NotificationsActive
        },
        contentDescription = null,
    )
}

/**
 * These helpers only read or write .value. Reads done during composition (readFlag, readText,
 * readVisible) subscribe the caller, so a change to loading, text or visible recomposes the page.
 */
private fun readHome(state: State<OfficeHome?>) = state.value

private fun readHomeState(state: State<OfficeHome?>) = state.value

private fun readFlag(state: MutableState<Boolean>) = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText(state: MutableState<String?>) = state.value

private fun writeText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun readVisible(state: MutableState<Boolean>) = state.value

private fun writeVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** Sends the quiet setting unless a request is already running; announces it when no error came back. */
private fun loadUntilText(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    store: OfficeChatStore,
    say: (String) -> Unit,
    text: MutableState<String?>,
    quiet: Boolean,
    value: String?
) {
    // Returns at once while loading is true, so a tap during a running request sends nothing.
    if (readFlag(loading)) return
    scope.launch {
        // The flag is raised inside the launched coroutine, and is cleared only after setQuiet
        // returns and its result has been stored.
        writeFlag(loading, true)
        val result = store.setQuiet(quiet, value)
        writeText(text, result)
        writeFlag(loading, false)
        // The announcement is made only when no error text came back. It is built from the values
        // that were sent, not from the refreshed home.
        if (readText(text) == null) {
            say(quietStatusLabel(quiet, value))
        }
    }
}

private fun startUntilLoad(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    store: OfficeChatStore,
    say: (String) -> Unit,
    text: MutableState<String?>
) {
    // quiet=false with a null end, meaning ringing resumes now.
    loadUntilText(scope, loading, store, say, text, false, null)
}

private fun saveAndUpdate(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    store: OfficeChatStore,
    say: (String) -> Unit,
    text: MutableState<String?>,
    value: String?
) {
    loadUntilText(scope, loading, store, say, text, true, value)
}

private fun applyUntilText(
    visible: MutableState<Boolean>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    store: OfficeChatStore,
    say: (String) -> Unit,
    text: MutableState<String?>,
    value: String
) {
    // The sheet is hidden before the request is sent. If a request is already running, the picked
    // time is silently dropped by the loading check.
    writeVisible(visible, false)
    loadUntilText(scope, loading, store, say, text, true, value)
}

/**
 * 3,600,000 ms is one hour. For example, nowMs 0 gives "1970-01-01T01:00:00Z".
 */
@OptIn(ExperimentalTime::class)
private fun oneHourEnd(nowMs: Long): String =
    Instant.fromEpochMilliseconds(nowMs + 3_600_000).toString()

/**
 * 10,800,000 ms is 3 × 3,600,000, or three hours.
 */
@OptIn(ExperimentalTime::class)
private fun threeHoursEnd(nowMs: Long): String =
    Instant.fromEpochMilliseconds(nowMs + 10_800_000).toString()

/**
 * Converts now to a local date-time in zone, moves to the next calendar date, and sets 09:00:00
 * local before converting back to an instant. At 23:30 the end is 9.5 hours away; at 00:10 it is
 * still the following day, about 33 hours away.
 */
@OptIn(ExperimentalTime::class)
private fun tomorrowNineAmEnd(zone: TimeZone, nowMs: Long): String {
    val now = Instant.fromEpochMilliseconds(nowMs).toLocalDateTime(zone)
    val date = now.date.plus(1, DateTimeUnit.DAY)
    val target = LocalDateTime(
        date,
        LocalTime(hour = 9, minute = 0, second = 0, nanosecond = 0),
    )
    return target.toInstant(zone).toString()
}

/**
 * Always returns null, which the store receives as quiet with no end time.
 */
private fun untilTurnedOnEnd(nowMs: Long): String? = null

/**
 * Opening the sheet only sets the flag; OfficeMorePages then composes scheduleSheet on the next
 * recomposition.
 */
private fun showUntilOn(visible: MutableState<Boolean>) {
    writeVisible(visible, true)
}

private fun hideUntil(visible: MutableState<Boolean>) {
    writeVisible(visible, false)
}
