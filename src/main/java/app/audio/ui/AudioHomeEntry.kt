package app.audio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** The home dashboard's audio card: its title and subtitle; a tap runs [onClick]. */
@Composable
fun AudioHomeEntry(title: String, subtitle: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(modifier.fillMaxWidth().clickable(onClick = onClick).testTag("home_audio_entry")) {
        ListItem(
            headlineContent = { Text(title) },
            supportingContent = if (subtitle.isNotBlank()) { { Text(subtitle) } } else null,
            leadingContent = { Icon(Icons.Filled.Headphones, contentDescription = null) },
        )
    }
}
