/*
 * Holds fixed Compose fragments for chat action sheets and dialogs: cancel, block and retry
 * labels, a blocked-chat notice, a note prompt, an unstar icon and a loading row. Each is a val in
 * an object, so it is built once and each access returns the same lambda instance, which Compose
 * can treat as an unchanged argument across recompositions.
 */
package app.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ChatActionSheetsSingletons {

    val cancelButton: @Composable RowScope.() -> Unit =
        @Composable {
                Text("Cancel")
            }

    /**
     * The error color is read from MaterialTheme when the lambda composes, so it follows the theme
     * at the call site rather than at object creation.
     */
    val blockButton: @Composable RowScope.() -> Unit =
        @Composable {
                Text(
                    text = "Block",
                    color = MaterialTheme.colorScheme.error,
                )
            }

    val cancelDialogButton: @Composable RowScope.() -> Unit =
        @Composable {
                Text("Cancel")
            }

    val blockedNoticeText: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Neither of you can send messages in this chat until you unblock. They are not told.",
            )
        }

    val optionalNoteText: @Composable () -> Unit =
        @Composable {
                Text("Anything to add? (optional)")
            }

    val tryAgainButton: @Composable RowScope.() -> Unit =
        @Composable {
                Text("Try again")
            }

    /**
     * menuColor() is called while the icon composes, not when the object is initialized.
     */
    val unstarIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = "Unstar",
                tint = menuColor(),
            )
        }

    /**
     * The LazyItemScope receiver ties this to lazy list item slots; 16.dp padding around a 22.dp
     * spinner makes a row about 54.dp tall (16 + 22 + 16).
     */
    val boxContent: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    strokeWidth = 2.dp,
                )
            }
        }
}
