package app.videoviewer.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.hls.QualityOption

/**
 * One quality of the download choice: its label and the size it comes to over the video's length
 * [bytes] (in milliseconds) at its bandwidth. While [selected] (a download already runs) the row
 * is greyed and takes no click.
 */
@Composable
internal fun QualityRowEntry(option: QualityOption, selected: Boolean, bytes: Long, onClick: () -> Unit) {
    val color = if (selected) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !selected, onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(option.label, color = color, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        val size = option.bandwidth / 8 * bytes / 1000
        val text = if (size >= 1_000_000) "%.1f MB".format(size / 1_000_000) else "%.0f KB".format(size / 1000)
        if (size > 0) Text(text, color = color, style = MaterialTheme.typography.bodyMedium)
    }
}
