/*
 * Renders the saved reels of a ReelStore taken from Koin under savedReelsQualifier, choosing a
 * spinner, a message or a list from the store's state. A row tap hands the reel's id to
 * onReelClick. The bookmark button hands the whole reel to the store's toggleSave, so the list
 * only changes when the store publishes a new state. The screen keeps no state of its own.
 */
package app.reels.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkRemove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.components.titlebar.appbar.SCenterAlignedAppBar
import app.videoviewer.formatDuration
import com.selvario.reels.ReelStore
import com.selvario.reels.savedReelsQualifier
import org.koin.compose.viewmodel.koinViewModel

/** The reels the user saved; a tap opens the feed at that reel. */
@Composable
fun SavedReelsScreen(
    onBack: () -> Unit,
    onReelClick: (String) -> Unit,
    store: ReelStore = koinViewModel(qualifier = savedReelsQualifier),
) {
    // Collected with the lifecycle, so the flow is only read while the screen is at least started;
    // each new value recomposes the when below.
    val state by store.state.collectAsStateWithLifecycle()
    Scaffold(topBar = { SCenterAlignedAppBar(title = "Saved reels", onBackClicked = onBack) }) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: a non-empty list wins over loading and error, so an error only
            // shows when there is nothing to list.
            when {
                // Empty and not yet loaded means the first load is still running.
                state.reels.isEmpty() && !state.loaded -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // Empty after loading shows the store's error text when there is one, otherwise
                // the hint.
                state.reels.isEmpty() -> Text(
                    state.error ?: "Reels you save show up here.",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                )
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by reel id so they keep their place as items come and go; the
                    // lazy list rejects two reels with the same id.
                    items(state.reels, key = { it.id }) { reel ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onReelClick(reel.id) }.padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The text column takes all the width the remove button leaves.
                            Column(Modifier.weight(1f)) {
                                Text(reel.title, style = MaterialTheme.typography.bodyLarge)
                                // listOfNotNull drops a null author, so a reel without one shows
                                // only the duration and the like count, for example "<duration> ·
                                // 12 likes".
                                Text(
                                    listOfNotNull(reel.author, formatDuration(reel.durationMs), "${reel.likes} likes").joinToString(" · "),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Passes the whole reel; the row stays until the store's next state
                            // drops it.
                            IconButton(onClick = { store.toggleSave(reel) }) {
                                Icon(Icons.Filled.BookmarkRemove, contentDescription = "Remove from saved")
                            }
                        }
                        // A divider follows every row, the last one included.
                        HorizontalDivider(thickness = 0.5.dp)
                    }
                }
            }
        }
    }
}
