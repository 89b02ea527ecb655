/*
 * Renders the photo and voice-message bodies of chat entries, plus a name-to-color helper for
 * avatars. PhotoContent sizes a rounded box from the media's aspect ratio, layers a decoded inline
 * preview under the loaded image, and on a load error asks the resolver from LocalHolder once for
 * a different address. VoiceContent draws a play button, a waveform that is stable for each
 * message id and fills with playback progress, a time label from formatDuration, and a speed chip.
 * Playback state comes in through VoiceUi, and taps are passed back through callbacks.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.selvario.chat.ChatEntry
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import androidx.compose.material3.CircularProgressIndicator
import common.FeatureSettings
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.broken_image
import resources.pause
import resources.play_arrow

/**
 * Palette for colorForName. Its size sets the modulus there, so adding entries reshuffles which
 * name gets which color.
 */
private val avatarColors = listOf(
    0xFF3F51B5, 0xFF00897B, 0xFFEF6C00, 0xFF8E24AA, 0xFF1E88E5, 0xFFD81B60, 0xFF43A047, 0xFF6D4C41
)

/**
 * Defaults to null, and PhotoContent then skips the retry step after a failed load.
 */
internal val LocalHolder = staticCompositionLocalOf<ChatNameResolver?> { null }

/**
 * Masking with Int.MAX_VALUE clears the sign bit so the index is never negative. For example, a
 * hash of -5 becomes 2147483643, and 2147483643 % 8 = 3.
 */
fun colorForName(name: String): Color = Color(
    avatarColors[(name.hashCode() and Int.MAX_VALUE) % avatarColors.size],
)

@Composable
fun PhotoContent(item: ChatEntry, maxWidth: Dp, sending: Boolean, onOpen: (String) -> Unit) {
    val media = item.message.media ?: return
    val key = item.key
    // Keyed on the entry key, so a replacement address never carries over to a different entry.
    val freshUrl = remember(key) {
        mutableStateOf<String?>(null)
     }
    val holder = LocalHolder.current
    // Width over height, clamped to 0.5..2.2. For example, 4000×1000 gives 4, which is clamped to
    // 2.2. A missing or non-positive dimension falls back to 1, a square.
    val ratio = media.width?.takeIf { it > 0 }?.let { w ->
        media.height?.takeIf { it > 0 }?.let { h -> (w.toFloat() / h.toFloat()).coerceIn(0.5f, 2.2f) }
    } ?: 1f
    val width = minOf(maxWidth, 260.dp)
    // A resolved replacement wins over the local file, and the local file wins over the remote
    // URL.
    var url = freshUrl.value ?: media.localUri ?: media.url
    // Keyed on url, so switching to the fresh address starts with the error cleared.
    var failed = remember(url) {
        mutableStateOf(false)
    }

    // Clicks are disabled while there is nothing to open or the last load failed.
    Box(
        Modifier.width(width).height(width / ratio).clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant).clickable(
            enabled = url != null && !failed.value,
            onClick = { url?.let(onOpen) },
        ), contentAlignment = Alignment.Center
    ) {
        // Drawn first so the preview sits underneath and stays visible while the image loads or
        // after it fails.
        InlinePreview(media.preview)
        if (url != null) {
            // The ":fresh" suffix keeps the retried image from sharing a cache entry with the
            // failed one, as in "chat:7:42" versus "chat:7:42:fresh".
            val cacheKey = "chat:${item.message.chatId}:${item.message.id}${if (freshUrl.value != null) ":fresh" else ""}"
            val request = ImageRequest.Builder(LocalPlatformContext.current).data(url).memoryCacheKey(cacheKey)
                .diskCacheKey(cacheKey).crossfade(true).build()
            AsyncImage(
                request,
                "Photo",
                Modifier.fillMaxSize(),
                onSuccess = { failed.value = false },
                onError = { failed.value = true },
                contentScale = ContentScale.Crop,
            )
        }
        // After a failed load, ask the resolver once for a newer address of the photo.
        if (failed.value && freshUrl.value == null && holder != null) LaunchedEffect(key) {
            // Runs once for each entry key while the condition holds. A null or unchanged answer
            // leaves failed set and the broken icon shown. Setting freshUrl makes the condition
            // false, so no further attempt follows.
            holder.resolveName(item)?.takeIf { it != url }?.let {
                freshUrl.value = it
                failed.value = false
            }
        }
        if (failed.value) {
            Icon(
                painterResource(Res.drawable.broken_image),
                null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Dimmed circle with a spinner over the photo while it is being sent.
        if (sending) {
            Box(
                Modifier.size(44.dp).background(Color.Black.copy(alpha = 0.35f), CircleShape),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(Modifier.size(26.dp), Color.White, 2.5.dp) }
        }
    }
}

@OptIn(ExperimentalEncodingApi::class)
@Composable
fun BoxScope.InlinePreview(preview: String?) {
    // Keyed on the preview string. Invalid Base64 is swallowed into null, and then nothing is
    // drawn.
    val bytes = remember(preview) {
        preview?.let { runCatching { Base64.decode(it) }.getOrNull() }
    } ?: return
    // Cached in memory under the preview's hash. The blur is applied only when
    // FeatureSettings.enabled() returns false.
    AsyncImage(
        ImageRequest.Builder(LocalPlatformContext.current)
            .data(bytes)
            .memoryCacheKey("chat-preview:${preview.hashCode()}")
            .build(),
        null,
        Modifier
            .matchParentSize()
            .then(if (FeatureSettings.enabled()) Modifier else Modifier.blur(14.dp)),
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun VoiceContent(
    item: ChatEntry,
    voice: VoiceUi?,
    tint: Color,
    onPlay: () -> Unit,
    onSpeed: () -> Unit = {},
) {
    val media = item.message.media ?: return
    // A missing duration becomes 0, which pins progress at 0 rather than dividing by zero.
    val duration = media.durationMs ?: 0L
    val played = voice?.positionMs ?: 0L
    // Fraction played, eased with a spring. For example, 15000 ms of 60000 ms gives 0.25.
    val progress by animateFloatAsState(
        if (duration > 0) (played.toFloat() / duration).coerceIn(0f, 1f) else 0f,
        spring(stiffness = 200f),
        label = "voice",
    )
    // Pseudo-random waveform heights derived from the message id.
    val bars = remember(item.message.id) {
        val seed = item.message.id.hashCode()
        // Each bar shifts the seed by up to 23 bits, XORs it with a truncated product of the
        // index, and keeps the low 8 bits. Scaling 0..255 into 0.25..1.0 keeps every bar at least
        // a quarter of the row height. The same id always yields the same shape.
        List(28) { 0.25f + ((((seed shr (it % 24)) xor (it * 2654435761L).toInt()) and 0xFF).toFloat() / 255f) * 0.75f }
    }
    Row(Modifier.padding(top = 2.dp, end = 4.dp), Arrangement.Start, Alignment.CenterVertically) {
        Box(
            Modifier.size(42.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary).clickable(
                enabled = media.url != null || media.localUri != null,
                onClick = onPlay,
            ),
            contentAlignment = Alignment.Center,
        ) {
            AnimatedContent(
                voice?.playing ?: false,
                transitionSpec = {
                    (scaleIn(initialScale = 0.6f) + fadeIn()) togetherWith (scaleOut(targetScale = 0.6f) + fadeOut())
                },
                label = "play",
            ) { playing ->
                Icon(
                    painterResource(if (playing) Res.drawable.pause else Res.drawable.play_arrow),
                    null,
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Row(
                Modifier.height(26.dp),
                Arrangement.spacedBy(2.dp),
                Alignment.CenterVertically,
            ) {
                bars.forEachIndexed { index, value ->
                    val filled = (index + 0.5f) / bars.size <= progress
                    Box(
                        Modifier.width(3.dp).height((26 * value).dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(
                                if (filled) MaterialTheme.colorScheme.primary
                                else tint.copy(alpha = 0.3f),
                            )
                    )
                }
            }
            Text(
                formatDuration(if (voice?.playing == true || played > 0L) played else duration),
                color = tint.copy(alpha = 0.65f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The chip stays visible when paused if a non-default speed is set, so the user can still
        // change it.
        AnimatedVisibility(voice?.playing == true || (voice?.speed ?: 1f) != 1f) {
            val speed = voice?.speed ?: 1f
            Text(
                (if (speed % 1f == 0f) speed.toInt().toString() else speed.toString()) + "×",
                Modifier.padding(start = 8.dp).clip(RoundedCornerShape(12.dp)).background(tint.copy(alpha = 0.12f))
                    .clickable(onClick = onSpeed).padding(horizontal = 8.dp, vertical = 3.dp),
                color = tint,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

fun formatDuration(millis: Long): String {
    // Negative input clamps to 0:00. Minutes are never wrapped into hours, so 3,723,000 ms gives
    // "62:03" and 65,000 ms gives "1:05".
    val seconds = (millis / 1000).coerceAtLeast(0L)
    return "${seconds / 60}:${(seconds % 60).toString().padStart(2, '0')}"
}
