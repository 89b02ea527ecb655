package app.comments

import N.E
import N.M_2
import P.aP
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable lambdas used by ChapterBookmarkSheet.
 */
object ChapterBookmarkSheetSingletons {

    /** "Add bookmark at current position" icon. */
    val addBookmarkButton: @Composable () -> Unit = {
        Icon(
            aP.a(K.a.d_2.a),
            contentDescription = "Add bookmark at current position",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.a,
        )
    }

    /** 16dp spacer. */
    val spacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /** 16dp spacer. */
    val spacerAfterText: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /** Per-row edit trailing icon. */
    val editIcon: @Composable () -> Unit = {
        Icon(
            M_2.a(K.a.a.a()),
            contentDescription = "Edit",
            modifier = Modifier.size(15.dp),
        )
    }

    /** Per-row delete trailing icon. */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            E.a(K.a.a.a()),
            contentDescription = "Delete",
            modifier = Modifier.size(15.dp),
        )
    }

    /** Cancel button label. */
    val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /** "Note" label. */
    val noteText: @Composable () -> Unit = {
        Text("Note")
    }

    /** Placeholder text for the bookmark description. */
    val describeText: @Composable () -> Unit = {
        Text("Describe this moment...")
    }

    /** Retry button label. */
    val retryButton: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }
}
