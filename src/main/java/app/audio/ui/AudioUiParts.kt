/*
 * Shared Compose pieces for the audio screens: player callbacks bound to the favourites queue
 * (skip back moves 10 000 ms, skip forward 30 000 ms), colour tables built on PlayerColors, track
 * rows and cards, playing bars, a loading row and a dialog that leads to a lesson's course. Rows
 * and cards all choose the same seed, the track's collection or its title when that is blank, and
 * map it through buildPalette to a fixed tone. The tone's deep colour fills the art block and its
 * accent tints the current track. The AudioParts overloads only wrap the top-level audioRow and
 * the private card.
 */
package app.audio.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.selvario.audio.AudioBookRepository
import com.selvario.audio.AudioFavourites
import com.selvario.audio.AudioPlay
import com.selvario.audio.AudioTrack
import com.selvario.audio.DurationFormatter

/** The player's callbacks, bound to the queue. */
fun createAudioControls(favourites: AudioFavourites, repository: AudioBookRepository): PlayerControls = PlayerControls(
    toggleAction = favourites::togglePlayPause,
    nextAction = favourites::next,
    previousAction = favourites::previous,
    seekToAction = favourites::seekTo,
    skipBackAction = { favourites.skipBy(-10_000L) },
    skipForwardAction = { favourites.skipBy(30_000L) },
    setSpeedAction = favourites::setSpeed,
    sleepInAction = favourites::sleepIn,
    sleepAtEndAction = favourites::sleepAtEnd,
    jumpToAction = favourites::jumpTo,
    removeAtAction = favourites::removeAt,
    closeAction = favourites::stop,
)

/** The colours of the audio screens (dark, as the player's [PlayerColors]). */
object AppColors {
    // Each entry aliases a PlayerColors value, so these screens follow any change to the player's
    // colours.
    val Background = PlayerColors.primaryColor
    val Surface = PlayerColors.accentColor
    val Border = PlayerColors.borderColor
    val TextPrimary = PlayerColors.baseColor
    val TextSecondary = PlayerColors.mutedColor
    val TextMuted = PlayerColors.dimColor
    val iconTint = PlayerColors.baseColor
    // Exposes the nested object so callers can write AppColors.palette.inactiveText().
    val palette = Palette

    object Palette {
        /**
         * Returns the same colour as TextSecondary.
         */
        fun inactiveText(): Color = PlayerColors.mutedColor
        /**
         * Returns the same colour as TextMuted.
         */
        fun mutedText(): Color = PlayerColors.dimColor
    }
}

/** The message pill's colours. */
object AudioColors {
    /**
     * Fixed colours that do not follow PlayerColors.
     */
    val snackbarBackground = Color(0xFF2A2A33)
    val snackbarText = Color.White
}

/**
 * buildPalette picks an index with Math.floorMod, which stays in 0..4 even for a negative
 * hashCode: a hash of -7 gives 3, where -7 % 5 would give -2. Reordering, adding or removing a
 * tone changes which tone every existing seed maps to.
 */
private val tones = listOf(
    AudioTone(Color(0xFF7C9CFF), Color(0xFF1E2A5A), Color(0xFF121833), Color(0xFF9DB4FF)),
    AudioTone(Color(0xFFFF9E7C), Color(0xFF5A2A1E), Color(0xFF331812), Color(0xFFFFC1A8)),
    AudioTone(Color(0xFF7CFFC4), Color(0xFF1E5A44), Color(0xFF123326), Color(0xFFA8FFD9)),
    AudioTone(Color(0xFFE07CFF), Color(0xFF4A1E5A), Color(0xFF2A1233), Color(0xFFEFA8FF)),
    AudioTone(Color(0xFFFFD37C), Color(0xFF5A4A1E), Color(0xFF332A12), Color(0xFFFFE4A8)),
)

/** The same seed always gives the same tone. */
fun buildPalette(seed: String): AudioTone = tones[Math.floorMod(seed.hashCode(), tones.size)]

/** A track's artwork, or a plain block in the seed's tone when it has none. */
@Composable
fun AudioArt(seed: String, artUri: String?, modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(12.dp), animated: Boolean = false) {
    // Keyed on the seed, so the lookup runs again only when the seed changes.
    val tone = remember(seed) { buildPalette(seed) }
    // The clip comes before the background so the tone block takes the given shape, and the tone
    // shows wherever no image is drawn over it.
    Box(modifier.clip(shape).background(tone.deep)) {
        // A null, empty or whitespace-only URI starts no image load at all.
        if (!artUri.isNullOrBlank()) {
            AsyncImage(model = artUri, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
    }
}

/** A thin progress bar; [progress] is read while drawing. */
@Composable
fun ProgressLine(progress: () -> Float, color: Color, modifier: Modifier = Modifier) {
    // progress is a lambda read inside the draw block, so a new value only redraws the Canvas and
    // does not recompose the caller.
    Canvas(modifier) {
        // A radius of half the height gives both ends full round caps.
        val radius = CornerRadius(size.height / 2, size.height / 2)
        // The background track always spans the full width at 12% white.
        drawRoundRect(color = Color.White.copy(alpha = 0.12f), cornerRadius = radius)
        // The fill is clamped to 0..1: on a 200 px bar, 0.25 draws 50 px, 1.3 draws the full 200
        // and -0.2 draws nothing.
        drawRoundRect(color = color, size = size.copy(width = size.width * progress().coerceIn(0f, 1f)), cornerRadius = radius)
    }
}

/** A section heading; with [onClick] it gets a "See all" action. */
@Composable
fun sectionTitle(text: String, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(top = 18.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) takes all the width left over, which pushes the optional button to the end of
        // the row.
        Text(text, color = AppColors.TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (onClick != null) {
            TextButton(onClick = onClick) { Text("See all", color = AppColors.TextSecondary) }
        }
    }
}

/** One track row: art, title, artist and length; the current track is tinted. */
@Composable
fun audioRow(track: AudioTrack, isCurrent: Boolean, isPlaying: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, onTrackClick: (() -> Unit)? = null) {
    val tone = remember(track.collection, track.title) { buildPalette(track.collection.ifBlank { track.title }) }
    // The clip comes before clickable so the ripple is rounded, and an unavailable track cannot be
    // tapped at all.
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .clickable(enabled = !track.isUnavailable, onClickLabel = "Play ${track.title}", onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AudioArt(track.collection.ifBlank { track.title }, track.artworkUri, Modifier.size(48.dp))
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // Only the current track gets the tone's accent and semibold weight; others use the
            // plain text colour.
            Text(track.title, color = if (isCurrent) tone.accent else AppColors.TextPrimary, fontSize = 15.sp,
                fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Joins a non-blank artist and "Playing" with a middle dot: a blank artist on the
            // playing current track gives "Playing", and a blank artist on any other track gives
            // an empty string, so it shows "Audio".
            Text(
                listOfNotNull(track.artist.takeIf { it.isNotBlank() }, if (isCurrent && isPlaying) "Playing" else null).joinToString(" · ").ifBlank { "Audio" },
                color = AppColors.TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // Zero or a negative length hides the column. The length is cut to whole seconds first, so
        // 95 400 ms is formatted as 95 s.
        if (track.durationMs > 0) {
            Text(DurationFormatter.format(track.durationMs / 1000), color = AppColors.TextMuted, fontSize = 12.sp)
        }
        // The Play button is a separate target from the row's own click and appears only when a
        // callback is given.
        if (onTrackClick != null) {
            Spacer(Modifier.width(4.dp))
            TextButton(onClick = onTrackClick) { Text("Play", color = AppColors.TextSecondary, fontSize = 12.sp) }
        }
    }
}

/** The row and card forms the list pieces call ([TrackItemContent], [SectionItemsBuilder] …). */
object AudioParts {
    /** A numbered row; [showClockIcon] marks a track that opens its course instead of playing. */
    @Composable
    fun audioRow(track: AudioTrack, isCurrent: Boolean, highlighted: Boolean, onClick: () -> Unit, modifier: Modifier, indexNumber: Int, showClockIcon: Boolean, onTrackClick: (() -> Unit)?) {
        Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The fixed 28 dp column keeps titles aligned whatever the number's width.
            Box(Modifier.width(28.dp), contentAlignment = Alignment.Center) {
                // The clock icon takes the place of the number for that row.
                if (showClockIcon) Icon(Icons.Rounded.Schedule, "In the course", tint = AppColors.TextMuted, modifier = Modifier.size(16.dp))
                else Text(indexNumber.toString(), color = AppColors.TextMuted, fontSize = 13.sp)
            }
            // Passes highlighted on as isPlaying. The caller's modifier applies to this outer Row
            // only, and the inner row gets the default.
            Box(Modifier.weight(1f)) { audioRow(track, isCurrent, highlighted, onClick, onTrackClick = onTrackClick) }
        }
    }

    @Composable
    fun audioRow(track: AudioTrack, isSelected: Boolean, actionsEnabled: Boolean, onClick: () -> Unit, modifier: Modifier, onIconClick: () -> Unit) {
        // Delegates to the top-level row with isPlaying false, so "Playing" never shows here. When
        // actionsEnabled is false, the Play button is dropped.
        audioRow(track, isSelected, false, onClick, modifier, onIconClick.takeIf { actionsEnabled })
    }

    /**
     * A 140 dp card.
     */
    @Composable
    fun audioCard(track: AudioTrack, isCurrent: Boolean, highlighted: Boolean, onClick: () -> Unit) = card(track, isCurrent, highlighted, onClick, 140)

    /**
     * A 240 dp card.
     */
    @Composable
    fun audioHeroCard(track: AudioTrack, isCurrent: Boolean, highlighted: Boolean, onClick: () -> Unit) = card(track, isCurrent, highlighted, onClick, 240)

    /**
     * The playing parameter receives the caller's highlighted value and only drives the bars'
     * motion.
     */
    @Composable
    private fun card(track: AudioTrack, isCurrent: Boolean, playing: Boolean, onClick: () -> Unit, width: Int) {
        val seed = track.collection.ifBlank { track.title }
        // One width sets both the column and the square artwork.
        Column(Modifier.width(width.dp).clip(RoundedCornerShape(14.dp)).clickable(enabled = !track.isUnavailable, onClickLabel = "Play ${track.title}", onClick = onClick)) {
            Box(contentAlignment = Alignment.Center) {
                AudioArt(seed, track.artworkUri, Modifier.size(width.dp))
                // Bars appear only on the current track, centred over the art, and move only while
                // playing is true.
                if (isCurrent) PlayingBars(playing, buildPalette(seed).accent)
            }
            // Titles may take two lines here, where rows allow one.
            Text(track.title, color = AppColors.TextPrimary, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
            // A blank artist shows as "Audio".
            Text(track.artist.ifBlank { "Audio" }, color = AppColors.TextSecondary, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/** Three bars in [accent]; they move while [playing]. */
@Composable
fun PlayingBars(playing: Boolean, accent: Color, modifier: Modifier? = null) {
    // When not playing, no transition is created and the phase stays at 0.5. When playing, it runs
    // 0 to 1 over 700 ms and back again without end.
    val phase = if (playing) rememberInfiniteTransition().animateFloat(0f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse)).value else 0.5f
    // Bottom alignment makes the bars grow upward from a shared baseline.
    Row(modifier ?: Modifier, horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
        // The base heights are fractions of 18 dp.
        listOf(0.4f, 1f, 0.7f).forEachIndexed { i, h ->
            val height = if (i % 2 == 0) h * (0.5f + phase / 2) else h * (1f - phase / 2)
            // The outer bars grow with the phase while the middle one shrinks. At phase 0.5 all
            // use a factor of 0.75, so the middle bar is 13.5 dp. At phase 1 the first bar is 7.2
            // dp and the middle bar 9 dp; at phase 0 they are 3.6 dp and 18 dp.
            Box(Modifier.width(4.dp).height((18 * height).dp).background(accent))
        }
    }
}

/** A row shown while a page of tracks loads. */
@Composable
fun LoadingPlaceholderRow() {
    // The 48 dp block with 12 dp corners matches a row's artwork.
    Box(Modifier.fillMaxWidth().padding(8.dp).size(48.dp).clip(RoundedCornerShape(12.dp)).background(PlayerColors.surfaceColor))
}

/** Lazy keys of track rows. */
val TrackKey: ((Int, AudioTrack) -> Any)? = { index, track -> "${track.id}#$index" }

/** The card for a lesson whose audio belongs to a course: open the course, or dismiss. */
@Composable
fun AudioPlayCard(play: AudioPlay, onCourse: (String) -> Unit, onDismiss: () -> Unit) {
    // A 50% black scrim covers the screen, and a tap on it dismisses.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable(onClick = onDismiss), contentAlignment = Alignment.Center) {
        // widthIn caps the card at 420 dp on wide screens.
        Column(
            Modifier.widthIn(max = 420.dp).padding(24.dp).clip(RoundedCornerShape(20.dp)).background(AppColors.Surface)
                .clickable(enabled = false) {}.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(play.title, color = AppColors.TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // A blank message leaves out its line.
            if (play.message.isNotBlank()) Text(play.message, color = AppColors.TextSecondary, fontSize = 14.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Close", color = AppColors.TextSecondary) }
                // Only onCourse is called with the course id; this button does not call onDismiss
                // itself.
                TextButton(onClick = { onCourse(play.courseId) }) { Text("Open course", color = AppColors.TextPrimary) }
            }
        }
    }
}
