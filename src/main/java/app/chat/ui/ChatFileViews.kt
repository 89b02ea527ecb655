/*
 * Compose views that draw the media-bearing chat bubbles (video, document, attached audio and
 * view-once) along with a fallback row for unknown content and an upload progress bar. Each bubble
 * reads the message, and where it has one its media record, from the ChatEntry it is given. The
 * bubbles that need media draw nothing when it is null. They keep no state of their own: sending,
 * download progress and voice-player state arrive as parameters, and taps leave only through the
 * caller's callbacks. Most text and icon colors come from the caller's tint with reduced alpha, so
 * one tint themes a whole bubble.
 */
package app.chat.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowCircleDown
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatSizeFormatter

/**
 * Ten message type names, held as lowercase strings; any membership test against this set is an
 * exact, case-sensitive match.
 */
val MEDIA_TYPES = setOf("text", "image", "voice", "video", "audio", "file", "poll", "event", "card", "quiz")

/**
 * Video bubble: a dark box sized to the video's aspect ratio (at most 260dp
 * wide); a click passes the video's path to [onOpen] unless it is still sending.
 */
@Composable
fun VideoContent(
  item: ChatEntry,
  maxWidth: Dp,
  sending: Boolean,
  onOpen: (String) -> Unit,
) {
  val media = item.message.media ?: return
  // A local copy wins over the remote URL, so once the file is saved the bubble opens it from
  // disk; with neither set, the click is disabled.
  val uri = media.localPath ?: media.url
  val thumbData = media.thumbLocalPath ?: media.thumbUrl
  // The ratio is used only when both sides are positive, which also rules out division by zero;
  // otherwise it falls back to 16:9.
  val aspect =
    if ((media.width ?: 0) > 0 && (media.height ?: 0) > 0) {
      (media.width!!.toFloat() / media.height!!.toFloat()).coerceIn(0.5f, 2.2f)
    } else {
      16f / 9f
    }
  // At the 260dp cap, a 16:9 video is about 146dp tall, since height is width divided by aspect.
  val width = min(maxWidth, 260.dp)
  Box(
    modifier = Modifier.width(width).height(width / aspect).clip(RoundedCornerShape(14.dp))
      .background(Color(0xFF1B1B1F))
      .clickable(enabled = uri != null && !sending) { uri?.let(onOpen) },
    contentAlignment = Alignment.Center,
  ) {
    // Children of the Box are stacked in call order, so this preview sits underneath and the
    // thumbnail, play badge and duration are drawn over it.
    InlinePreview(media.preview)
    thumbData?.let { data ->
      // The frame is cached in memory and on disk under one key per chat and message.
      val frameKey = "chat-frame:${item.message.chatId}:${item.message.id}"
      // The frame fills the whole sized box and is cropped, so the thumbnail never changes the
      // bubble's dimensions.
      AsyncImage(
        model = ImageRequest.Builder(LocalPlatformContext.current).data(data).memoryCacheKey(frameKey).diskCacheKey(frameKey).build(),
        contentDescription = null,
        modifier = Modifier.matchParentSize(),
        contentScale = ContentScale.Crop,
      )
    }
    Box(
      modifier = Modifier.size(52.dp).background(Color.Black.copy(alpha = 0.45f), CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      // The spinner takes the play icon's place during sending, the same state in which the click
      // above is turned off.
      if (sending) {
        CircularProgressIndicator(Modifier.size(28.dp), color = Color.White, strokeWidth = 2.5.dp)
      } else {
        Icon(Icons.Filled.PlayArrow, "Play video", Modifier.size(32.dp), tint = Color.White)
      }
    }
    // The duration label appears only when a duration is known, pinned to the bottom-left corner
    // over the frame.
    media.durationMs?.let { duration ->
      Text(
        formatDuration(duration),
        modifier = Modifier.align(Alignment.BottomStart).padding(8.dp)
          .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
          .padding(horizontal = 6.dp, vertical = 1.dp),
        color = Color.White,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

/** Accent color of a document-type badge. */
private fun fileTypeColor(type: String): Color =
  when (type) {
    "PDF" -> Color(0xFFE5484D)
    "DOC", "DOCX", "ODT", "RTF" -> Color(0xFF2B6CDE)
    "XLS", "XLSX", "CSV", "ODS" -> Color(0xFF1F9D55)
    "PPT", "PPTX", "ODP" -> Color(0xFFE8710A)
    else -> Color(0xFF8A8A8A)
  }

/**
 * File bubble: doc-type badge, name, "size · TYPE", and a state affordance —
 * download icon when only remote, spinner while downloading, nothing otherwise.
 * Tap opens / downloads.
 */
@Composable
fun FileContent(
  item: ChatEntry,
  tint: Color,
  downloading: Float?,
  onOpen: () -> Unit,
) {
  val media = item.message.media ?: return
  // The same label drives the badge text, its color through fileTypeColor, and the size line; a
  // label outside fileTypeColor's exact uppercase cases gets the grey badge.
  val typeLabel = ChatSizeFormatter.typeLabel(media.fileName)
  // Either a local file (open) or a URL (download) makes the row tappable; onOpen is left to
  // decide which.
  val tappable = media.localPath != null || media.url != null
  Row(
    modifier = Modifier.widthIn(200.dp, 280.dp).clip(RoundedCornerShape(10.dp))
      .background(tint.copy(alpha = 0.06f))
      .clickable(enabled = tappable && downloading == null, onClick = onOpen)
      .padding(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // type badge
    Box(
      Modifier.size(40.dp, 46.dp).background(fileTypeColor(typeLabel), RoundedCornerShape(6.dp)),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        typeLabel,
        color = Color.White,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
      )
    }
    Spacer(Modifier.width(10.dp))
    // Weight lets the name column take all width left over by the badge and the fixed 34dp state
    // box.
    Column(Modifier.weight(1f)) {
      Text(
        media.fileName ?: "File",
        color = tint,
        fontWeight = FontWeight.SemiBold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.bodyMedium,
      )
      Text(
        "${ChatSizeFormatter.formatSize(media.size)} · $typeLabel",
        color = tint.copy(alpha = 0.6f),
        style = MaterialTheme.typography.bodySmall,
      )
    }
    Spacer(Modifier.width(6.dp))
    // The box keeps its 34dp size even when empty, so the text column is the same width whether a
    // local copy exists or not.
    Box(Modifier.size(34.dp), contentAlignment = Alignment.Center) {
      if (downloading != null) {
        CircularProgressIndicator(
          progress = { downloading.coerceIn(0.02f, 1f) },
          modifier = Modifier.size(26.dp),
          strokeWidth = 2.5.dp,
        )
      } else if (media.localPath == null && media.url != null) {
        Icon(Icons.Filled.ArrowCircleDown, "Download", tint = tint.copy(alpha = 0.7f))
      }
    }
  }
}

/**
 * Attached-audio bubble: name and size on top, the voice-note player
 * (VoiceContent) below.
 */
@Composable
fun AudioFileContent(
  item: ChatEntry,
  voice: VoiceUi?,
  tint: Color,
  onPlay: () -> Unit,
  onSpeed: () -> Unit = {},
) {
  val media = item.message.media ?: return
  Column(modifier = Modifier.widthIn(200.dp, 280.dp)) {
      // name and size row
      Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
          modifier = Modifier.size(22.dp).background(Color(0xFF8E44AD), CircleShape),
          contentAlignment = Alignment.Center,
        ) {
          Icon(Icons.Filled.MusicNote, null, Modifier.size(14.dp), tint = Color.White)
        }
        Spacer(Modifier.width(6.dp))
        // Because this weight does not fill, the name only shrinks and ellipsizes when it would
        // otherwise push the size text out of the row.
        Text(
          media.fileName ?: "Audio",
          modifier = Modifier.weight(1f, fill = false),
          color = tint,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(6.dp))
        Text(
          ChatSizeFormatter.formatSize(media.size),
          color = tint.copy(alpha = 0.6f),
          style = MaterialTheme.typography.bodySmall,
        )
      }
      Spacer(Modifier.height(2.dp))
      // The player below gets the same entry, state and callbacks unchanged; this composable only
      // adds the header above it.
      VoiceContent(item, voice, tint, onPlay, onSpeed)
    }
}

/**
 * View-once: a circled-1 + "Photo · not opened yet" style row, tappable to
 * open while unopened and time remains; own or opened messages are dimmed.
 */
@Composable
fun ViewOnceContent(
  item: ChatEntry,
  mine: Boolean,
  group: Boolean,
  tint: Color,
  onOpen: () -> Unit,
) {
  val msg = item.message
  // Any type other than "video" is labelled as a photo.
  val kind = if (msg.type == "video") "Video" else "Photo"
  // Every message of one's own counts as opened here, so the sender always sees the dimmed,
  // non-clickable form.
  val showOpened = mine || msg.opened
  // Opened-by count is sender-side, groups only.
  val openedByOthers = mine && group
  // Labels by case: sender in a group with openCount 3 gives "Photo · opened by 3", and a null or
  // 0 count gives "not opened yet"; sender in a one-to-one chat follows the opened flag; a
  // receiver sees "Opened" once opened, else just the kind.
  val label =
    if (openedByOthers) {
      if ((msg.openCount ?: 0) > 0) "$kind · opened by ${msg.openCount}" else "$kind · not opened yet"
    } else {
      when {
        mine -> if (msg.opened) "$kind · opened" else "$kind · not opened yet"
        msg.opened -> "Opened"
        else -> kind
      }
    }
  val lineTint = if (showOpened) tint.copy(alpha = 0.55f) else MaterialTheme.colorScheme.primary
  val circleBg =
    if (showOpened) tint.copy(alpha = 0.05f) else MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
  val bodyTint = if (showOpened) tint.copy(alpha = 0.7f) else tint
  // Opening needs both an unopened message and time left; remaining at 0 leaves the row shown as
  // unopened but not clickable.
  val canOpen = !showOpened && msg.remaining > 0L
  Row(
    modifier =
      Modifier
        .widthIn(min = 180.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(circleBg)
        .clickable(enabled = canOpen, onClick = onOpen)
        .padding(horizontal = 10.dp, vertical = 9.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(
      Modifier.size(26.dp).border(BorderStroke(2.dp, lineTint), CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      Text("1", color = lineTint, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
    }
    Spacer(Modifier.width(10.dp))
    Text(
      label,
      modifier = Modifier.weight(1f, fill = false),
      color = bodyTint,
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.bodyMedium,
    )
    // The "View once" hint appears only on the unopened form, matching the primary-colored circle.
    if (!showOpened) {
      Spacer(Modifier.width(10.dp))
      Text(
        "View once",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

/** Unknown content type: muted "update the app" row. */
@Composable
fun UnsupportedContent(tint: Color) {
  // The row takes no message argument, so it looks the same for every unknown content type.
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(Icons.Filled.Info, null, Modifier.size(18.dp), tint = tint.copy(alpha = 0.6f))
    Spacer(Modifier.width(6.dp))
    Text(
      "Update the app to see this message",
      color = tint.copy(alpha = 0.75f),
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}

/** Thin progress bar + percent label of an upload. */
@Composable
fun UploadBar(fraction: Float, tint: Color) {
  Row(
    modifier = Modifier.widthIn(160.dp, 260.dp).padding(top = 4.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The bar clamps its own progress to 0..1; an empty stop indicator and zero gap draw one
    // continuous rounded track.
    LinearProgressIndicator(
      progress = { fraction.coerceIn(0f, 1f) },
      modifier = Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)),
      strokeCap = StrokeCap.Round,
      gapSize = 0.dp,
      drawStopIndicator = {},
    )
    // The percent uses the unclamped fraction and truncates toward zero, so 0.257 shows as 25% and
    // 0.999 as 99%.
    Text(
      "${(fraction * 100).toInt()}%",
      color = tint.copy(alpha = 0.6f),
      style = MaterialTheme.typography.bodySmall,
    )
  }
}
