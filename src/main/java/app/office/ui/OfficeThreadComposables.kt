/*
 * Provides fixed composable content for the office thread screen: a title text, back and tools
 * icons, and the texts of a delete-note confirmation. The two button labels take a RowScope
 * receiver, which matches the content slot of Material 3 buttons.
 */
package app.office.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable lambdas used by the office thread screen. */
internal object OfficeThreadComposables {
    val starredMessagesLambda: @Composable () -> Unit = {
        Text("Starred messages")
    }

    /**
     * The back arrow has a null content description, so the icon itself gives screen readers no
     * label.
     */
    val threadIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    }

    val officeToolsLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Build, "Office tools")
    }

    /**
     * The error color from the current theme sets this label apart from the neutral "Keep it"
     * choice.
     */
    val deleteButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }

    val keepItLambda: @Composable RowScope.() -> Unit = {
        Text("Keep it")
    }

    val deleteNoteTextLambda: @Composable () -> Unit = {
        Text("Delete this note?")
    }
}
