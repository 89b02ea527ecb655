package app.audio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.audio.PlayQueue
import com.selvario.audio.PlaybackPosition
import kotlinx.coroutines.flow.StateFlow
import app.progress.CircularProgressIndicator
import app.progress.liteShadow

/**
 * Compact player bar for the current track with play/pause and next or close
 * controls. Renders nothing while no track is loaded.
 */
@Composable
fun MiniPlayer(
    state: PlayQueue,
    position: StateFlow<PlaybackPosition>,
    actions: PlayerControls,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When there is no current track the function returns before emitting anything, so the
    // caller's modifier is never applied and the bar takes no space; it only appears again when
    // recomposed with a state whose currentTrack is set.
    val track = state.currentTrack ?: return
    // The palette is built from the collection, falling back to the title when the collection is
    // blank, so the glow and progress colour stay the same across tracks of one collection.
    val tone = remember(track.collection, track.title) {
        // The key includes the title as well as the collection, so a title change within one
        // non-blank collection still calls buildPalette again, but with the same seed string.
        buildPalette(track.collection.ifBlank { track.title })
    }
    // One shape is shared by the shadow, clip and border so that all three outlines follow the
    // same 20dp corners.
    val shape = RoundedCornerShape(20.dp)
    // Because of the delegate, playback is read inside the progress lambda below when ProgressLine
    // invokes it, not at this point.
    val playback by position.collectAsState()

    // Order matters here: liteShadow comes before clip so the clip does not cut it, drawBehind
    // comes after clip so the glow stays inside the rounded corners, and clickable comes last so
    // taps anywhere on the bar call onOpen, except where an inner button handles its own click.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(66.dp)
            .let { liteShadow(
                it,
                elevation = 18.dp,
                shape = shape,
                ambientColor = Color.Black,
                spotColor = Color.Black,
            ) }
            .clip(shape)
            .drawBehind { drawAlbumGlow(tone) }
            .border(1.dp, AppColors.Border, shape)
            .clickable(
                onClickLabel = "Open the player",
                role = Role.Button,
                onClick = onOpen,
            ),
    ) {
    // The row overlays the whole bar, and the progress line is drawn on top of it at the bottom
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, end = 6.dp)
            .align(Alignment.Center),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(46.dp), contentAlignment = Alignment.Center) {
            // This uses the same seed string that the palette receives, so the artwork and the
            // glow are keyed the same way.
            val titleName = track.collection.ifBlank { track.title }
            AudioArt(
                seed = titleName,
                artUri = track.artworkUri,
                modifier = Modifier.size(46.dp),
                shape = RoundedCornerShape(13.dp),
                animated = false,
            )
        }

        // weight(1f) gives the text column all the width left after the 46dp art and the two 44dp
        // buttons, so long text never pushes the buttons off the bar.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // With Int.MAX_VALUE iterations, a title wider than the column keeps scrolling for as
            // long as it is shown; maxLines = 1 keeps it on one line.
            Text(
                text = track.title,
                modifier = Modifier.basicMarquee(iterations = Int.MAX_VALUE),
                color = AppColors.TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // An error message takes precedence over track info. Otherwise the artist and the
            // album are each dropped when blank (the album also when null) and joined with " · ".
            // For example, artist "A" with a null album gives "A", and two blanks give "" and then
            // "Audio". The colour turns light red only while an error is present.
            Text(
                text = state.errorMessage ?: listOfNotNull(
                    track.artist.takeIf { it.isNotBlank() },
                    track.album?.takeIf { it.isNotBlank() },
                ).joinToString(" · ").ifBlank { "Audio" },
                color = if (state.errorMessage != null) Color(0xFFFFB4AB) else AppColors.TextSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // A single toggleAction serves both play and pause; only the click label and the icon
        // depend on isPlaying.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Color.White)
                .clickable(
                    onClickLabel = if (state.isPlaying) "Pause" else "Play",
                    role = Role.Button,
                    onClick = actions.toggleAction,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the icon only when buffering while playing; buffering while
            // paused still shows the play icon.
            if (state.isBuffering && state.isPlaying) {
                // Loading state
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = AppColors.Background,
                    strokeWidth = 2.5.dp,
                )
            } else {
                // contentDescription is null because the enclosing clickable already supplies the
                // role and the action label.
                Icon(
                    imageVector = if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = AppColors.Background,
                )
            }
        }

        // The slot switches on two flags. When neither isPlaying nor isBuffering is true, it shows
        // close. When playing, buffering, or both, it shows next; for example, paused but
        // buffering gives next beside a play icon.
        if (!state.isPlaying && !state.isBuffering) {
            // Close is offered only while nothing is playing or loading;
            // otherwise the slot skips to the next track.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(
                        onClickLabel = "Close the player",
                        role = Role.Button,
                        onClick = actions.closeAction,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = AppColors.TextSecondary,
                )
            }
        } else {
            // When hasNext is false the button stays in the layout but ignores taps, and its icon
            // is dimmed to TextMuted.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(
                        enabled = state.hasNext,
                        onClickLabel = "Next",
                        role = Role.Button,
                        onClick = actions.nextAction,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Rounded.SkipNext,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = if (state.hasNext) AppColors.TextPrimary else AppColors.TextMuted,
                )
            }
        }
    }

        // This is a sibling of the Row inside the outer Box, pinned to the bottom centre, inset
        // 16dp at each side, sitting 3dp above the edge and coloured with the palette accent.
        ProgressLine(
            progress = { playback.progress },
            color = tone.accent,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 3.dp)
                .height(2.5.dp),
        )
    }
}

/**
 * Paints the bar background in three layers, each over the last. Without a center, the first
 * gradient is centred in the bar, and the second is centred on the top-right corner. On a
 * 360px-wide bar the two radii come to 324px and 180px.
 */
private fun DrawScope.drawAlbumGlow(tone: AudioTone) {
    // This opaque base means the transparent outer stops of the gradients reveal Surface rather
    // than whatever lies behind the bar.
    drawRect(color = AppColors.Surface)
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(
                tone.deep.copy(alpha = 0.85f),
                tone.deeper.copy(alpha = 0.55f),
                Color.Transparent,
            ),
            radius = size.width * 0.9f,
        ),
    )
    // The smaller, fainter glow at 0.28 alpha brightens the top-right corner over the centred
    // tone.
    drawRect(
        brush = Brush.radialGradient(
            colors = listOf(
                tone.glow.copy(alpha = 0.28f),
                Color.Transparent,
            ),
            center = Offset(size.width, 0f),
            radius = size.width * 0.5f,
        ),
    )
}
