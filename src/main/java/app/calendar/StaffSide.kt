/*
 * Shows the profile-edit screen as one of two layouts: a result panel once a submitted change has
 * an answer, otherwise a scrolling list of form items built by editProfileItems. The fields from
 * me give both the key lookup for the form and the key-to-label map used to describe the answer.
 */
package app.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.hr.CalendarFormatter
import com.selvario.hr.HrChangeAnswer
import com.selvario.hr.HrMe
import staff.ui.staffButton
import staff.ui.staffEmpty
import staff.ui.staffQuietButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle

private val doneIcon = Icons.Outlined.CheckCircle

@Composable
fun EditProfileContent(
    me: HrMe,
    form: HrChangeDraft,
    busy: Boolean = false,
    problem: String? = null,
    waiting: Boolean = false,
    done: HrChangeAnswer? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    onRequests: () -> Unit = {},
    onBack: () -> Unit = {},
    onSave: () -> Unit = {},
) {
    // associateBy keeps the last field when two share a key.
    val fieldsByKey = me.fields.associateBy { it.key }

    // Once the change has been answered, show the outcome instead of the form
    if (done != null) {
        Column(
            Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The title reads "Sent for approval" only when a request exists and nothing was
            // applied; a request with one applied change still shows "Saved".
            staffEmpty(
                doneIcon,
                if (done.request != null && done.applied.isEmpty()) "Sent for approval" else "Saved",
                CalendarFormatter.describeChanges(done, me.fields.associate { it.key to it.label })
                    .joinToString("\n"),
            )
            // The requests button appears only when the answer carries a request.
            if (done.request != null) {
                staffButton("See my requests", onRequests, Modifier.fillMaxWidth())
            }
            staffQuietButton("Back to my profile", onBack, Modifier.fillMaxWidth())
        }
        // Returning here keeps the form from also being drawn under the result panel.
        return
    }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The last argument is the negation of busy, so it is true only while no save is running.
        editProfileItems(fieldsByKey, form, problem, waiting, onRequests, onSave, !busy)
    }
}
