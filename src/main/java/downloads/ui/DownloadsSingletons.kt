/*
 * Holds fixed composable lambdas for the downloads screen's delete dialog and delete icons.
 * Because they are vals in an object, every recomposition reuses the same lambda instances.
 */
package downloads.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.components.text.AppText

/**
 * Composable content lambdas used by the downloads screen.
 */
object DownloadsSingletons {

    val deleteDialogTitleContent: @Composable () -> Unit =
        @Composable {
            AppText(
                "Delete download?",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * The RowScope receiver lets this lambda fill row-based content slots, such as a button's
     * content.
     */
    val cancelTextContent: @Composable RowScope.() -> Unit =
        @Composable {
            androidx.compose.material3.Text("Cancel")
        }

    val deleteIconContent: @Composable () -> Unit =
        @Composable {
            // Faint variant of the delete icon, at a fixed 19dp size and tinted onSurface at 35%
            // alpha.
            androidx.compose.material3.Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Delete",
                modifier = Modifier.size(19.dp),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f),
            )
        }

    val completedItemIconOnly: @Composable () -> Unit =
        @Composable {
            // The null content description marks this icon as decorative for accessibility
            // services. It uses the default icon size and the theme's onSurfaceVariant tint.
            androidx.compose.material3.Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
}
