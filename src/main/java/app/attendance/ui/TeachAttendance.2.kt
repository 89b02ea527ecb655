package app.attendance.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.attendance.ClassList
import com.selvario.attendance.ClassSession
import com.selvario.attendance.model.LoadState
import staff.ui.staffCard

@Composable
fun TeachClassesContent(
    state: LoadState,
    today: String,
    onDay: (String) -> Unit = {},
    onOpen: (String) -> Unit = {},
    onNew: () -> Unit = {},
    padding: PaddingValues = PaddingValues(16.dp)
) {
    val data: ClassList = state.classes.value
    // A null selected day falls back to today, so the list always has a day to show.
    val day = state.day ?: today
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Passes the LazyColumn scope so the list can add its own items.
        TeachClassesList(state, data, day, today, onDay, onOpen, onNew, this)
    }
}

@Composable
private fun ClassCard(session: ClassSession, onClick: () -> Unit) {
    staffCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, elevation = 14.dp) {
        // Calls a one-argument overload, not this function, because onClick has no default.
        ClassCard(session)
    }
}
