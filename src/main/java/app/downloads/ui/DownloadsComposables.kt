/*
 * Holds fixed composable lambdas that fill the slots of the downloads screen's delete control and
 * delete prompt: an icon, a cancel label, a prompt icon and a title. Each reads the current
 * MaterialTheme when it is composed, so its colors follow the active theme.
 */
package app.downloads.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.components.text.STextView
import P.C

object DownloadsComposables {

    // Delete icon, dimmed
    val deleteIconSlot: @Composable () -> Unit = @Composable {
        val colorScheme = MaterialTheme.colorScheme
        // Alpha 0.35 on onSurface gives the dimmed look, and the "Delete" description lets
        // accessibility services announce the icon.
        Icon(
            C.a(M.a.b.a),
            contentDescription = "Delete",
            modifier = Modifier.size(19.dp),
            tint = colorScheme.onSurface.copy(alpha = 0.35f),
        )
    }

    // Label for the cancel button
    val cancelButtonSlot: @Composable (RowScope.() -> Unit) = @Composable {
        // The RowScope receiver lets this lambda go into a button's content slot.
        Text("Cancel")
    }

    // Icon for the delete prompt
    val iconSlot: @Composable () -> Unit = @Composable {
        val colorScheme = MaterialTheme.colorScheme
        // A null contentDescription means accessibility services do not announce this icon.
        Icon(
            C.a(M.a.b.a),
            contentDescription = null,
            tint = colorScheme.onSurfaceVariant,
        )
    }

    // Title text for the delete prompt
    val deleteDialogTextSlot: @Composable () -> Unit = @Composable {
        STextView(
            text = "Delete download?",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
