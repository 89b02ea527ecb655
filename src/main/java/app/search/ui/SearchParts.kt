/*
 * Stateless Compose pieces of the search page, plus helpers that turn a result's type string into
 * a route kind, a label and an icon. Type strings are matched after uppercasing, and "PDF" and
 * "NOTE" are treated alike everywhere, while the filter row only sends "PDF". The composables take
 * the screen's SearchState or plain values and report every change through callbacks; only
 * DropdownChip keeps state of its own, its open flag. The calendar lays out one month as a
 * Monday-first grid from a map of day of month to upload count and disables days after today.
 */
package app.search.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.progress.LiteProgress
import com.selvario.components.text.AppText
import com.selvario.models.SearchResultItem
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

// The pieces the search page is built from: the field, the mode switch, the filter chips, the
// rows of the lists and the uploads calendar.

/** What opening a result does: the route it opens, with the values the route needs. */
sealed class ResultKind {
    /**
     * Video and Pdf carry in id whatever iconForType picked: the item's url when it has one, else
     * its id.
     */
    data class Video(val id: String, val title: String) : ResultKind()
    data class Pdf(val id: String, val title: String) : ResultKind()
    /**
     * courseId is an empty string when the hit has no course, never null.
     */
    data class Test(val id: String, val title: String, val courseId: String) : ResultKind()
    data class Course(val id: String) : ResultKind()
    /**
     * Course and Package carry only the id.
     */
    data class Package(val id: String) : ResultKind()
    /**
     * The kind for any type string not matched, so the caller decides what a tap does.
     */
    data object None : ResultKind()
}

/** The kind of [item]; a video or PDF opens its address (its id when it has none). */
internal fun iconForType(item: SearchResultItem): ResultKind = when (item.type.uppercase()) {
    "VIDEO" -> ResultKind.Video(item.url ?: item.id, item.title)
    "PDF", "NOTE" -> ResultKind.Pdf(item.url ?: item.id, item.title)
    "TEST" -> ResultKind.Test(item.id, item.title, item.courseId.orEmpty())
    "COURSE" -> ResultKind.Course(item.id)
    "PACKAGE" -> ResultKind.Package(item.id)
    else -> ResultKind.None
}

/** The content types the filter row offers, with their labels. */
private val typeFilters = listOf(
    "VIDEO" to "Videos",
    "PDF" to "Notes",
    "TEST" to "Tests",
    "COURSE" to "Courses",
    "PACKAGE" to "Packages",
)

/**
 * Falls back to the raw type with only its first letter capitalised, e.g. "QUIZ_SET" becomes
 * "Quiz_set", so types not listed still get a label.
 */
private fun typeLabel(type: String): String = when (type.uppercase()) {
    "VIDEO" -> "Video"
    "PDF", "NOTE" -> "Note"
    "TEST" -> "Test"
    "COURSE" -> "Course"
    "PACKAGE" -> "Package"
    else -> type.lowercase().replaceFirstChar { it.uppercase() }
}

/**
 * Matches the same strings as typeLabel, so a type's icon and label agree; unknown types get the
 * SearchOff icon.
 */
private fun typeIcon(type: String): ImageVector = when (type.uppercase()) {
    "VIDEO" -> Icons.Default.PlayCircle
    "PDF", "NOTE" -> Icons.Default.Description
    "TEST" -> Icons.Default.Quiz
    "COURSE" -> Icons.Default.School
    "PACKAGE" -> Icons.Default.Inventory2
    else -> Icons.Default.SearchOff
}

/** "Tue, 4 Mar 2025". */
internal fun formatDayLabel(day: LocalDate): String =
    day.format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.ENGLISH))

/** "12 RESULTS", or "12 RESULTS IN <SCOPE>" when the results were limited to a course. */
internal fun resultsHeaderLabel(total: Int, scope: String?): String {
    // Only exactly one takes the singular: 0 gives "0 RESULTS", 1 gives "1 RESULT".
    val count = "$total " + if (total == 1) "RESULT" else "RESULTS"
    // A null or blank scope adds nothing; otherwise it is uppercased with Locale.ROOT so the
    // device language can't alter letters, e.g. (3, "Physics") gives "3 RESULTS IN PHYSICS".
    return if (scope.isNullOrBlank()) count else count + " IN " + scope.uppercase(Locale.ROOT)
}

/** An upload time in the user's zone: "4 Mar 2025, 14:05". */
private fun formatUploadTime(millis: Long, zoneOffset: Int): String =
    Instant.ofEpochMilli(millis).atOffset(zoneOf(zoneOffset))
        .format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH))

/**
 * A controlled field: it shows query and sends each edit to onQueryChange, so typed text only
 * appears once the caller passes it back.
 */
@Composable
fun SearchField(
    query: String,
    placeholder: String,
    onQueryChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onClear: () -> Unit,
) {
    // The clear button exists only while the text is non-empty; the keyboard's Search action calls
    // onSubmit, and singleLine keeps Enter from adding a line.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, maxLines = 1) },
        leadingIcon = SearchComponentComposables.searchIconLambda,
        trailingIcon = if (query.isNotEmpty()) {
            { IconButton(onClick = onClear) { SearchComponentComposables.clearIconLambda() } }
        } else null,
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
    )
}

/**
 * Two segments; the selected one is whichever equals mode, and a tap only reports the choice.
 */
@Composable
fun ModeSwitcher(mode: SearchMode, onSelect: (SearchMode) -> Unit) {
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // List order is display order; index and size give each segment its shape, so the first
        // and last get the rounded outer corners.
        val modes = listOf(SearchMode.SEARCH to "Search", SearchMode.DATE to "By date")
        modes.forEachIndexed { index, (value, label) ->
            SegmentedButton(
                selected = mode == value,
                onClick = { onSelect(value) },
                shape = SegmentedButtonDefaults.itemShape(index, modes.size),
            ) { Text(label) }
        }
    }
}

/**
 * The filter chips under the field: content types, owned courses only, the order, and (outside a
 * course) one course of the last search's hits; "Clear" drops the filters while any is on.
 */
@Composable
fun FilterRow(
    state: SearchState,
    onToggleType: (String) -> Unit,
    onClear: () -> Unit,
    onToggleOwned: () -> Unit,
    onSort: (SearchSort) -> Unit,
    onCourse: (String?) -> Unit,
) {
    val filters = state.filters
    // Scrolls sideways so every chip stays reachable on narrow screens.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One chip per entry of typeFilters; a chip is on when its type is in filters.types, and a
        // tap reports the type for the caller to add or remove.
        typeFilters.forEach { (type, label) ->
            val selected = type in filters.types
            FilterChip(
                selected = selected,
                onClick = { onToggleType(type) },
                label = { Text(label) },
                leadingIcon = if (selected) SearchComponentComposables.leadingIconLambda else null,
            )
        }
        // Hidden inside a course, where the owned filter is not offered.
        if (!state.isCourseScoped) {
            FilterChip(
                selected = filters.ownedOnly,
                onClick = onToggleOwned,
                label = { Text("Owned") },
                leadingIcon = if (filters.ownedOnly) SearchComponentComposables.leadingIconLambda else null,
            )
        }
        // Lists every SearchSort entry in declaration order; the chip shows as selected only when
        // the order is not RELEVANCE.
        DropdownChip(
            label = "Sort: " + filters.sort.label,
            selected = filters.sort != SearchSort.RELEVANCE,
            options = SearchSort.entries.map { it.label to { onSort(it) } },
        )
        // Shown outside a course when the last search offered courses or one is already chosen, so
        // a chosen course can still be cleared after a search that returned no options.
        if (!state.isCourseScoped && (state.courseOptions.isNotEmpty() || filters.courseId != null)) {
            // The chosen name comes from the current options and falls back to resultScope when
            // that course is no longer among them.
            val chosen = state.courseOptions.firstOrNull { it.id == filters.courseId }?.name ?: state.resultScope
            // "All courses" always comes first and reports null; the label reads "Course" when
            // nothing is chosen or no name was found.
            DropdownChip(
                label = if (filters.courseId == null) "Course" else chosen ?: "Course",
                selected = filters.courseId != null,
                options = listOf<Pair<String, () -> Unit>>("All courses" to { onCourse(null) }) +
                    state.courseOptions.map { option -> option.name to { onCourse(option.id) } },
            )
        }
        // Clear appears only while filters.activeCount is above zero.
        if (filters.activeCount > 0) {
            TextButton(onClick = onClear) { Text("Clear") }
        }
    }
}

/**
 * A chip that opens a menu of label and action pairs; the Box anchors the menu to the chip.
 */
@Composable
private fun DropdownChip(label: String, selected: Boolean, options: List<Pair<String, () -> Unit>>) {
    // Kept per chip across recompositions, so each DropdownChip opens and closes on its own.
    var open by remember { mutableStateOf(false) }
    Box {
        FilterChip(
            selected = selected,
            onClick = { open = true },
            label = { Text(label, maxLines = 1) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(18.dp)) },
        )
        // Closes on a tap outside; choosing an item closes the menu first, then runs its action.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (text, action) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { open = false; action() })
            }
        }
    }
}

/**
 * The action button appears only when both a label and a callback are given; with either missing
 * the title has the whole row.
 */
@Composable
fun SectionHeader(title: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            text = title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}

/**
 * Modifier order matters: clipping before clickable keeps the press ripple inside the rounded
 * shape, and padding after clickable makes the padded area tappable too.
 */
@Composable
fun RecentSearchRow(term: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.History,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        AppText(text = term, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
    }
}

/** One result: its kind, title, course and upload time (in the user's zone), and a lock when not owned. */
@Composable
fun ResultRow(item: SearchResultItem, zoneOffset: Int, onClick: () -> Unit) {
    // Same modifier order as RecentSearchRow, with the tinted background drawn inside the clip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.5f))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        KindIcon(item.type)
        // Takes the width left by the icon and, when shown, the lock.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = item.title,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 2
            )
            // Parts are joined by a middle dot with nulls dropped: the course name is left out
            // when blank or when the item is itself a course or package in any case, and the time
            // when uploadedAt is null, so a video of course "Physics" with no time reads "Video ·
            // Physics".
            val meta = listOfNotNull(
                typeLabel(item.type),
                item.courseName?.takeIf { it.isNotBlank() && !item.type.equals("COURSE", true) && !item.type.equals("PACKAGE", true) },
                item.uploadedAt?.let { formatUploadTime(it, zoneOffset) },
            ).joinToString(" \u00b7 ")
            AppText(
                text = meta,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1
            )
        }
        // Drawn only for items the user can't open; the content description names it for screen
        // readers.
        if (item.isLocked) {
            Icon(
                Icons.Default.Lock,
                contentDescription = "Locked",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/** A compact result row: kind icon and title. */
@Composable
fun QuickResultRow(item: SearchResultItem, onClick: () -> Unit) {
    // Shows the type twice, as the icon and as trailing text, with the title between them taking
    // the free width on one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            typeIcon(item.type),
            contentDescription = typeLabel(item.type),
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        AppText(
            text = item.title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1
        )
        AppText(
            text = typeLabel(item.type),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * A 40 dp tinted rounded square holding the type's 22 dp icon, described by typeLabel.
 */
@Composable
private fun KindIcon(type: String) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            typeIcon(type),
            contentDescription = typeLabel(type),
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}

/**
 * A month of days, Monday first, each day with a dot when something was uploaded that day. The
 * arrows move a month either way; tapping a day selects it. Days after [today] can't be chosen.
 */
@Composable
fun UploadCalendar(
    year: Int,
    month: Int,
    dayCounts: Map<Int, Int>,
    selectedDay: LocalDate?,
    today: LocalDate,
    loading: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSelectDay: (LocalDate) -> Unit,
) {
    // YearMonth.of throws when month is outside 1 to 12, so callers must pass a valid month.
    val yearMonth = YearMonth.of(year, month)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.5f))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPrevious) { SearchComponentComposables.previousMonthLambda() }
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = yearMonth.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    textAlign = TextAlign.Center
                )
                // A small spinner beside the title while the month's counts load; the grid still
                // shows meanwhile.
                if (loading) {
                    Spacer(Modifier.size(8.dp))
                    LiteProgress(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                }
            }
            // The month after the current one has no uploads yet.
            IconButton(onClick = onNext, enabled = yearMonth < YearMonth.from(today)) {
                SearchComponentComposables.nextMonthLambda()
            }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // DayOfWeek.entries runs Monday to Sunday, matching the grid's columns.
            DayOfWeek.entries.forEach { dow ->
                AppText(
                    text = dow.getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Blank cells before day 1 are the ISO day value (Monday is 1) minus one; a 31-day month
        // starting on a Wednesday has 2 blanks, 33 cells and (33 + 6) / 7 = 5 rows, the division
        // rounding up to whole weeks.
        val leading = yearMonth.atDay(1).dayOfWeek.value - 1
        val cells = leading + yearMonth.lengthOfMonth()
        val rows = (cells + 6) / 7
        for (row in 0 until rows) {
            Row(modifier = Modifier.fillMaxWidth()) {
                for (col in 0 until 7) {
                    // Maps a grid cell to a day of month; values below 1 or past the month's
                    // length are blanks.
                    val dayOfMonth = row * 7 + col - leading + 1
                    // Every cell, blank or not, gets an equal square Box so the columns stay
                    // aligned.
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f), contentAlignment = Alignment.Center) {
                        if (dayOfMonth in 1..yearMonth.lengthOfMonth()) {
                            val date = yearMonth.atDay(dayOfMonth)
                            // Days missing from dayCounts count as zero; today and earlier days
                            // can be picked, later ones can't.
                            DayCell(
                                day = dayOfMonth,
                                count = dayCounts[dayOfMonth] ?: 0,
                                selected = date == selectedDay,
                                isToday = date == today,
                                enabled = !date.isAfter(today),
                                onClick = { onSelectDay(date) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Background is filled when selected, faint when the day is today, otherwise transparent.
 */
@Composable
private fun DayCell(day: Int, count: Int, selected: Boolean, isToday: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .padding(2.dp)
            .clip(CircleShape)
            .background(if (selected) colors.primary else if (isToday) colors.primary.copy(alpha = 0.12f) else colors.surface.copy(alpha = 0f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Bold numbers mark days with uploads; disabled days are faded.
        AppText(
            text = day.toString(),
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = if (count > 0) FontWeight.SemiBold else FontWeight.Normal),
            color = when {
                selected -> colors.onPrimary
                !enabled -> colors.onSurface.copy(alpha = 0.35f)
                else -> colors.onSurface
            }
        )
        // The dot is always laid out, transparent when the count is zero, so every cell has the
        // same height; on a selected day it takes onPrimary to show against the filled background.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(4.dp)
                .clip(CircleShape)
                .background(
                    when {
                        count == 0 -> colors.surface.copy(alpha = 0f)
                        selected -> colors.onPrimary
                        else -> colors.primary
                    }
                )
        )
    }
}
