/*
 * Holds two fixed item lambdas for the office pages' lazy lists: a loading row and an empty state
 * for a student with no notes. Both take a LazyItemScope parameter and never use it, so either can
 * be passed where item content is expected.
 */
package app.office.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator
import staff.ui.staffEmpty

/** Item lambdas shown in the office pages' lazy lists. */
internal object OfficePageComposables {
    /**
     * Full width plus centered alignment puts the 24 dp indicator in the middle of the row, 40 dp
     * below the item's top edge.
     */
    val boxContentLambda: @Composable (LazyItemScope) -> Unit = {
        Box(
            Modifier.fillMaxWidth().padding(top = 40.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }

    /**
     * Passes an icon, a title, a hint and a 24 dp top padding to staffEmpty.
     */
    val emptyStateLambda: @Composable (LazyItemScope) -> Unit = {
        staffEmpty(
            Icons.Filled.EditNote,
            "No notes yet",
            "Write what the next person should know about this student.",
            Modifier.padding(top = 24.dp),
        )
    }
}
