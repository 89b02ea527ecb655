package app.attendance.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import staff.ui.staffCard
import staff.ui.staffNote

/** A card to choose, drawn as a staff card. */
@Composable
fun ChoiceCard(modifier: Modifier, onClick: () -> Unit, padding: Dp, content: @Composable ColumnScope.() -> Unit) =
    staffCard(modifier, onClick = onClick, padding = padding, content = content)

/** A message line, as a staff note. */
@Composable
fun InfoMessage(message: String) = staffNote(message)
