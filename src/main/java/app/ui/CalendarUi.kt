package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import staff.ui.StaffInk

/** A title between a back and a forward step; a null step hides its arrow. */
@Composable
fun StepperRow(label: String, onPrev: (() -> Unit)?, onNext: (() -> Unit)?) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onPrev?.invoke() }, enabled = onPrev != null) {
            if (onPrev != null) Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Back")
        }
        Text(label, Modifier.weight(1f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        IconButton(onClick = { onNext?.invoke() }, enabled = onNext != null) {
            if (onNext != null) Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next")
        }
    }
}

/** A short notice line in [tint] (the soft ink when not given). */
@Composable
fun NoticeText(text: String, tint: Color = Color.Unspecified) {
    Text(text, Modifier.padding(vertical = 12.dp), color = if (tint == Color.Unspecified) StaffInk.soft else tint, fontSize = 13.sp)
}

/** The style of the time label at the left of a calendar row. */
@Composable
fun frameLabelStyle(): TextStyle = MaterialTheme.typography.labelMedium
