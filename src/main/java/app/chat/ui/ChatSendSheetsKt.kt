/*
 * Builds the chat composer's attachment UI in Compose: a bottom-sheet grid of attach actions, a
 * dialog that reviews picked files before sending, and a full-screen viewer for a view-once photo.
 * In the send dialog, `loadFileItems` reads and classifies the files off the main thread, and
 * `SendFilesSheet` filters out items that failed the check before counting, captioning and
 * sending. A single sendable file of a view-once kind unlocks a switch, and turning it on hides
 * the caption field. The viewer loads its image through Coil and returns control through
 * `onClose`.
 */
package app.chat.ui

import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Poll
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.foundation.layout.statusBarsPadding
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.size
import kotlinx.coroutines.Dispatchers
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import com.selvario.chat.ChatSizeFormatter
import kotlinx.coroutines.withContext

/**
 * Sheets for a chat screen: the attach picker, the send-files dialog, and the
 * view-once photo viewer.
 */

// ── Attach picker ─────────────────────────────────────────────────────────────
@Composable
fun AttachSheet(
    onDismiss: () -> Unit,
    onMedia: () -> Unit,
    onDocument: () -> Unit,
    onAudio: () -> Unit,
    onPoll: () -> Unit = {},
    onEvent: () -> Unit = {},
) {
    // The sheet only hosts the grid; dismissal from outside the sheet goes straight to
    // `onDismiss`, while the grid's tiles call it themselves.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        AttachGrid(onDismiss, onMedia, onDocument, onAudio, onPoll, onEvent)
    }
}

/**
 * Every tile calls `onDismiss` first and then its own action, so the sheet is asked to close
 * before the picker or editor opens.
 */
@Composable
fun AttachGrid(
    onDismiss: () -> Unit,
    onMedia: () -> Unit,
    onDocument: () -> Unit,
    onAudio: () -> Unit,
    onPoll: () -> Unit,
    onEvent: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 4.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth()) {
            AttachTile(Icons.Filled.PhotoLibrary, "Photo or video",
                Color(0xFF7C4DFF), Modifier.weight(1f)) { onDismiss(); onMedia() }
            AttachTile(Icons.Filled.Description, "Document",
                Color(0xFF2B6CDE), Modifier.weight(1f)) { onDismiss(); onDocument() }
            AttachTile(Icons.Filled.Headphones, "Audio",
                Color(0xFFE8710A), Modifier.weight(1f)) { onDismiss(); onAudio() }
        }
        // The trailing weighted `Spacer` takes the third slot, so the two tiles in this row keep
        // the same one-third width as the tiles above.
        Row(Modifier.fillMaxWidth()) {
            AttachTile(Icons.Filled.Poll, "Poll",
                Color(0xFFFFA000), Modifier.weight(1f)) { onDismiss(); onPoll() }
            AttachTile(Icons.Filled.Event, "Event",
                Color(0xFFFF2E74), Modifier.weight(1f)) { onDismiss(); onEvent() }
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * The clip comes before `clickable`, so the press ripple is bounded by the 14dp rounded corners.
 * The label may wrap to two centred lines rather than being cut.
 */
@Composable
private fun AttachTile(icon: ImageVector, label: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier.clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp, horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(56.dp).background(color, CircleShape), Alignment.Center) {
            Icon(icon, null, Modifier.size(26.dp), tint = Color.White)
        }
        Spacer(Modifier.size(6.dp))
        Text(
            label,
            Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

// ── Send-files dialog ─────────────────────────────────────────────────────────
// Sends one file with a caption or several at once; a single file of a view-once
// kind can be marked view-once, which hides the caption field.

// Reads the name and size of up to 10 files and checks each one; a failed check
// is kept as the item's badge.
suspend fun loadFileItems(items: List<PlatformFile>): List<ChatListItem> =
    withContext(Dispatchers.IO) {
        // Files past the tenth are dropped without any notice. If the name or size cannot be read,
        // the item falls back to "file" and 0 bytes instead of failing the whole load.
        items.take(10).map { file ->
            val name = runCatching { file.name }.getOrDefault("file")
            val size = runCatching { file.size() }.getOrDefault(0L)
            // `classify` yields a `Result`; a success supplies kind and MIME type with no badge,
            // and a failure keeps the item but stores the error message as its badge, with kind
            // and MIME type null.
            ChatSizeFormatter.classify(name, size).fold(
                onSuccess = { ChatListItem(file, name, size, it.kind, it.mimeType, null) },
                onFailure = { ChatListItem(file, name, size, null, null, it.message) },
            )
        }
    }

@Composable
fun SendFilesSheet(
    files: List<PlatformFile>,
    initialCaption: String,
    onDismiss: () -> Unit,
    onSend: (List<ChatListItem>, String, Boolean) -> Unit,
) {
    // Keyed on `files`, so a new file list resets this to null and the spinner shows again until
    // the reload below finishes.
    var picked by remember(files) { mutableStateOf<List<ChatListItem>?>(null) }

    // Restarts whenever `files` changes, and the previous load is cancelled, so a slow earlier
    // load cannot overwrite the newer result.
    LaunchedEffect(files) {
        picked = loadFileItems(files)
    }

    // Caption and switch are not keyed on `files`, so they survive a change of the file list.
    var caption by remember { mutableStateOf(initialCaption) }
    var viewOnce by remember { mutableStateOf(false) }

    // Only items without a badge are sendable; the title counts these, so 3 picked files with one
    // rejected reads "Send 2 files".
    val sendable = (picked ?: emptyList()).filter { it.badge == null }
    // True only when exactly one file survives and its kind is one of `viewOnceKinds`; two valid
    // photos give false, so the switch is not offered.
    val single = sendable.size == 1 && sendable[0].kind in ChatSizeFormatter.viewOnceKinds

    TitledSheet(
        if (sendable.size == 1) "Send 1 file" else "Send ${sendable.size} files",
        onDismiss,
    ) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (picked == null) {
                Box(Modifier.fillMaxWidth().padding(20.dp), Alignment.Center) { CircularProgressIndicator() }
            } else {
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Items are keyed by position, which is stable because the list is replaced as
                    // a whole and never reordered.
                    itemsIndexed(picked!!, key = { index, _ -> index }) { _, item ->
                        SendSheetItemContent(item)
                    }
                }
            }

            // The field is hidden only while both flags hold; the typed caption stays in state and
            // reappears if the switch is turned off.
            if (!(viewOnce && single)) {
                OutlinedTextField(
                    caption,
                    { caption = it },
                    Modifier.fillMaxWidth(),
                    placeholder = { Text("Add a caption") },
                    maxLines = 4,
                )
            }

            if (single) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("View once", fontWeight = FontWeight.W800, style = MaterialTheme.typography.bodyLarge)
                        Text(
                            "They can open it one time. It is never shown in the chat.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Switch(
                        checked = viewOnce,
                        onCheckedChange = { viewOnce = it },
                    )
                }
            }

            // The view-once flag is re-checked against `single` at send time, so a switch left on
            // is sent as false once the list no longer qualifies. The button stays disabled while
            // loading and when every item was rejected, since `sendable` is then empty.
            Button(
                onClick = { onSend(sendable, caption.trim(), viewOnce && single) },
                modifier = Modifier.fillMaxWidth(),
                enabled = sendable.isNotEmpty(),
            ) {
                Text("Send")
            }
        }
    }
}

@Composable
private fun SendSheetItemContent(p: ChatListItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Images show a cropped thumbnail of the picked file itself. Audio and video show an
            // icon. Any other kind, including a null kind on rejected items, shows the extension
            // label.
            when (p.kind) {
                "image" -> AsyncImage(p.item,
                    contentDescription = null, modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop)
                "audio" -> Icon(Icons.Filled.Headphones, null, tint = MaterialTheme.colorScheme.primary)
                "video" -> Icon(Icons.Filled.VideoLibrary, null, tint = MaterialTheme.colorScheme.primary)
                else -> Text(
                    ChatSizeFormatter.extensionLabel(p.name),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.W900,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = p.name,
                fontWeight = FontWeight.W800,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A rejected item shows its error message in place of the kind and size line.
            if (p.badge != null) {
                Text(
                    p.badge,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                val kindLabel = when (p.kind) {
                    "image" -> "Photo"
                    "video" -> "Video"
                    "audio" -> "Audio"
                    else -> ChatSizeFormatter.extensionLabel(p.name)
                }
                // For example, a valid image produces a "Photo · " line followed by the size text
                // that `formatSize` returns.
                Text(
                    "$kindLabel · ${ChatSizeFormatter.formatSize(p.size)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

// ── View-once photo ───────────────────────────────────────────────────────────
// Shows a view-once photo full screen; the image is loaded with memory and disk
// caching turned off.
@Composable
fun ViewOncePhoto(url: String, onClose: () -> Unit) {
    // `usePlatformDefaultWidth = false` lets the black backdrop cover the whole window rather than
    // a centred dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            val context = LocalPlatformContext.current
            // Built on each recomposition with both cache policies disabled, so Coil loads the
            // image from `url` rather than from its memory or disk cache.
            val request = ImageRequest.Builder(context)
                .data(url)
                .diskCachePolicy(CachePolicy.DISABLED)
                .memoryCachePolicy(CachePolicy.DISABLED)
                .build()
            // `Fit` keeps the whole photo visible with black bars rather than cropping it.
            AsyncImage(request,
                contentDescription = "View-once photo",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit)
            // `statusBarsPadding` keeps the notice and the close button below the status bar,
            // since the content fills the whole window.
            Row(
                Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("View once: when you close it, it is gone",
                    color = Color.White.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.labelMedium)
            }
            // Closing by this button and by a dismiss request both end in the same `onClose`.
            IconButton(
                onClick = onClose,
                modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(6.dp),
            ) {
                Icon(Icons.Default.Close, "Close",
                    tint = Color.White)
            }
        }
    }
}
