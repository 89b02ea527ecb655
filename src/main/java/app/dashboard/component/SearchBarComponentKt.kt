/*
 * Draws the dashboard's search entry from a SearchBarResponseWrapper: an optional bold heading
 * above a rounded, clickable row with a search icon and a one-line hint. The wrapper only supplies
 * text. Tapping anywhere on the row calls the caller's onClick, so no text is typed here. A null
 * or blank title hides the heading, and a null or blank placeholder falls back to a fixed default
 * hint.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvario.components.text.AppText
import com.selvario.models.SearchBarResponseWrapper
import components.modifiers.sClickable

// ── Section item ───────────────────────────────────────────────────────────────

@Composable
fun SearchBarSectionItem(wrapper: SearchBarResponseWrapper, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank title counts as missing, so the Column gets no empty heading and no 8.dp gap
        // before the row.
        wrapper.title?.takeIf { it.isNotBlank() }?.let { title ->
            AppText(
                text = title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = colors.onSurface,
            )
        }
        // Modifier order matters here. clip comes before background so the fill gets the rounded
        // corners. sClickable comes before padding, so the padded area is part of the click
        // target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(28.dp))
                .background(colors.surfaceVariant)
                .sClickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "Search",
                tint = colors.onSurfaceVariant,
            )
            val hint = wrapper.placeholder?.takeIf { it.isNotBlank() } ?: "Search videos, notes, tests, courses\u2026"
            // maxLines = 1 stops a long hint from making the bar taller.
            AppText(
                text = hint,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}
