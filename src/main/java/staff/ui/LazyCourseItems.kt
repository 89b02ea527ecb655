/*
 * Shows courses as a scrolling list of clickable cards. Each card has a book icon, the course
 * title, a metadata line and an optional share chip. Tapping a card passes that course to
 * onItemClick. Text colours come from MaterialTheme and StaffInk, and StaffDates supplies the
 * student label and share amount.
 */
package staff.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.staff.StaffCourse
import com.selvario.staff.StaffDates

@Composable
fun LazyCourseItems(
    items: List<StaffCourse>,
    onItemClick: (StaffCourse) -> Unit,
) {
    LazyColumn {
        // Each course becomes one card. The click lambda captures that course, so the callback
        // gets the tapped item, not an index.
        items(items) { course ->
            staffCard(
                onClick = { onItemClick(course) },
                elevation = 14.dp,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    iconPatch(
                        icon = Icons.AutoMirrored.Filled.MenuBook,
                        color = MaterialTheme.colorScheme.primary,
                        size = 44.dp,
                    )

                    Spacer(Modifier.width(12.dp))

                    // weight(1f) gives this column the row width left after the icon, the spacer
                    // and any chip. A long title then wraps to two lines and is cut with an
                    // ellipsis instead of pushing the chip out.
                    Column(
                        modifier = Modifier.weight(1f),
                    ) {
                        Text(
                            text = course.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 15.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        // listOfNotNull drops the null entries, so only the labels that apply are
                        // joined with " · ". Example: a published package that you don't teach
                        // gives "Package · " followed by the StaffDates.label text.
                        val meta = listOfNotNull(
                            if (course.kind == "package") "Package" else null,
                            StaffDates.label(course.studentCount, "student"),
                            if (course.taughtByMe) "you teach this" else null,
                            if (!course.published) "not published" else null,
                        ).joinToString(" · ")
                        Text(
                            text = meta,
                            color = StaffInk.softColor,
                            fontSize = 12.sp,
                        )
                    }

                    when {
                        // An explicit percentage wins over the plain hasShare flag. When neither
                        // is set, no chip is shown.
                        course.sharePercent != null -> {
                            staffChip(
                                text = "Your share ${StaffDates.formatAmount(course.sharePercent!!)}%",
                                contentColor = StaffInk.goodColor,
                            )
                        }
                        course.hasShare -> {
                            staffChip(
                                text = "You have a share",
                                contentColor = StaffInk.goodColor,
                            )
                        }
                    }
                }
            }
        }
    }
}
