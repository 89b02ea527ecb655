package app.attendance.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk

// Form fields the attendance, HR and accounts forms share.

/** A labelled text field; more than one line when [lines] says so. */
@Composable
fun TextBox(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    lines: Int = 1,
    maxLines: Int = lines,
    placeholder: String? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        modifier = modifier,
        singleLine = maxLines == 1,
        minLines = minOf(lines, maxLines),
        maxLines = maxLines,
        shape = RoundedCornerShape(14.dp),
    )
}

/** A day as yyyy-mm-dd. */
@Composable
fun DayField(label: String, day: String, modifier: Modifier = Modifier, onDay: (String) -> Unit) {
    OutlinedTextField(
        value = day,
        onValueChange = onDay,
        label = { Text(label) },
        placeholder = { Text("yyyy-mm-dd") },
        modifier = modifier,
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}

/** A field that is not typed in: a tap opens a list to pick from. */
@Composable
fun PickBox(label: String, text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Surface(
        modifier = modifier.clip(shape).clickable(onClick = onClick),
        shape = shape,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(label, color = StaffInk.soft, fontSize = 12.sp)
                Text(text, fontSize = 16.sp)
            }
            Icon(Icons.Filled.ArrowDropDown, null, tint = StaffInk.soft)
        }
    }
}

/** A time of day as hh:mm; [minuteStep] is the step the times are given in. */
@Composable
fun TimeField(label: String, time: String, modifier: Modifier = Modifier, minuteStep: Int = 5, onTime: (String) -> Unit) =
    TextBox(label, time, onTime, modifier)
