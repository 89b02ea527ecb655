/*
 * Provides one composable lambda that renders a compact badge, an icon followed by the text
 * "Locked" in a row. The lambda is built once at object initialization, and the getter returns
 * that shared instance.
 */
package app.dashboard.component

import N.ap_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.icons.SIconView
import com.selvario.components.text.AppText

/**
 * Note content lambda cache.
 */
internal object NoteComposables {

    /**
     * Uses 12dp by 6dp padding and 4dp spacing between children to keep the badge tight, with the
     * icon and label vertically centered.
     */
    private val noteContent1: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SIconView(
                ap_2.a(K.a.a.a()),
                Modifier.size(16.dp),
                tint = Color.Black
            )
            // Starts from the theme's labelSmall style and overrides only its font weight, setting
            // W900, with fixed black text.
            AppText(
                "Locked",
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W900),
                color = Color.Black
            )
        }
    }

    val NoteContent1: @Composable () -> Unit get() = noteContent1
}
