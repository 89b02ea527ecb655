/*
 * Builds a horizontally scrolling section of note cards with Jetpack Compose. NoteSectionItem
 * draws a header from the wrapper's title and description, then a LazyRow filled by addNoteItems.
 * addNoteItems turns each note into a NoteCard, which stacks a NoteThumbnail (image or placeholder
 * icon, paid overlay, first chip, page badge) above NoteDetails (title and instructor). A click
 * passes the note's title and id back through onNoteClick, so a note without an id is drawn but
 * ignores clicks. No state is kept beyond remembered shapes and click lambdas.
 */
package app.dashboard.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.ChipData
import com.selvario.models.NoteData
import com.selvario.models.NoteResponseWrapper
import components.home.CoursesSectionHeader
import app.icons.AppIcon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import components.modifiers.sClickable

@Composable
fun NoteSectionItem(
    noteWrapper: NoteResponseWrapper,
    onNoteClick: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier.fillMaxWidth()) {
        // The header gets no image, and the "view more" action is off, so its callback is an empty
        // lambda.
        CoursesSectionHeader(
            title = noteWrapper.title,
            description = noteWrapper.description,
            image = null,
            shouldShowMore = false,
            onViewMoreClick = {},
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 8.dp),
        )
        // Content padding and item spacing are both 24dp, so the first card starts 24dp in and
        // every gap between cards is also 24dp.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            addNoteItems(
                noteWrapper = noteWrapper,
                onNoteClick = onNoteClick
            )
        }
    }
}

@Composable
fun NoteCard(
    note: NoteData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = remember { RoundedCornerShape(12.dp) }
    // The fixed 160dp width drives the thumbnail size: with the 0.75 width/height ratio below, the
    // thumbnail is about 160 / 0.75 ≈ 213dp tall.
    Column(
        modifier = modifier
            .width(160.dp)
            .sClickable(onClick = onClick)
    ) {
        NoteThumbnail(
            imageUrl = note.thumbnail,
            isPaid = note.isPaid,
            isPurchased = note.isPurchased,
            totalPages = note.totalPages,
            topLeftChips = note.topLeftChips,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)
        )

        Spacer(modifier = Modifier.height(8.dp))

        // thumbnailBottomChips is not passed, so it stays at its null default and NoteDetails
        // draws no chip row here.
        NoteDetails(
            title = note.title,
            instructor = note.instructor,
            totalPages = note.totalPages
        )
    }
}

@Composable
fun NoteThumbnail(
    imageUrl: String?,
    isPaid: Boolean?,
    isPurchased: Boolean?,
    totalPages: Int?,
    topLeftChips: List<ChipData>?,
    modifier: Modifier = Modifier
) {
    val shape = remember { RoundedCornerShape(12.dp) }
    // Clipping comes before the background, so both the surfaceVariant fill and every child below
    // are cut to the 12dp rounded corners.
    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // A null URL shows a centred, half-transparent document icon instead of an image. An empty
        // string still goes to ImageView.
        if (imageUrl != null) {
            ImageView(
                image = imageUrl,
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop,
            )
        } else {
            // Placeholder icon when there is no image
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    Icons.Rounded.Description,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                )
            }
        }

        // Overlay for paid notes that are not purchased yet
        if (isPaid == true && isPurchased == false) {
            // The dim layer is drawn only when isPaid is exactly true and isPurchased is exactly
            // false. A null in either flag skips it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = Color.White.copy(alpha = 0.9f)
                ) {
                }
            }
        }

        // Only the first chip is shown, pinned to the top-left corner. A null or empty list shows
        // none.
        topLeftChips?.firstOrNull()?.let { chip ->
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
            ) {
                CourseChip(chip = chip)
            }
        }

        // The badge condition is not the inverse of the overlay condition. For example, isPaid =
        // true with isPurchased = null shows neither the overlay nor the badge, and isPaid = null
        // with isPurchased = null also shows no badge.
        if (isPaid == false || isPurchased == true) {
            // A null page count hides the badge. For example, totalPages = 12 shows "12 pages" in
            // the bottom-right corner.
            totalPages?.let {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(8.dp)
                ) {
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = Color.Black.copy(alpha = 0.7f)
                    ) {
                        AppText(
                            text = "$it pages",
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            ),
                            color = Color.White,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun NoteDetails(
    title: String?,
    instructor: String?,
    thumbnailBottomChips: List<ChipData>? = null,
    totalPages: Int? = null,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // An empty list is treated the same as null, so no row and no 4dp spacer are added.
        thumbnailBottomChips?.takeIf { it.isNotEmpty() }?.let { chips ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // At most two chips are drawn. Any further chips are dropped.
                chips.take(2).forEach { chip ->
                    CourseChip(chip = chip)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }

        // A null title removes both the text and its trailing spacer, so the instructor line moves
        // up.
        title?.let {
            AppText(
                text = it,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.ExtraBold),
                color = MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                minLines = 1
            )
            Spacer(modifier = Modifier.height(4.dp))
        }
        instructor?.let {
            // The instructor is limited to one ellipsized line at 70% alpha. A long title can
            // still take two lines above it.
            AppText(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * The note's id is the lazy-list item key, which keeps item identity stable when the list changes.
 * Notes without an id fall back to the note's hashCode.
 */
private fun noteKey(note: NoteData): Any = note.id ?: note.hashCode()

private fun LazyListScope.addNoteItems(
    noteWrapper: NoteResponseWrapper,
    onNoteClick: (String, String) -> Unit
) {
    // A null notes list becomes empty, so the row renders zero items and only the header stays
    // visible.
    val noteData: List<NoteData> = noteWrapper.notes ?: emptyList()
    // contentType always returns null, so every item reports the same content type.
    items(
        count = noteData.size,
        key = { index -> noteKey(noteData[index]) },
        contentType = { null }
    ) { index ->
        val note = noteData[index]
        // Keying remember on both the note and the callback rebuilds the lambda only when one of
        // them changes, so NoteCard receives the same onClick across recompositions.
        val onClick = remember(note, onNoteClick) {
            {
                // Copying the id into a local allows the null check below to smart-cast it to
                // String.
                val noteId = note.id
                if (noteId != null) {
                    // A missing title is sent as "Note". A missing id means the callback is never
                    // invoked.
                    onNoteClick(note.title ?: "Note", noteId)
                }
            }
        }
        NoteCard(
            note = note,
            onClick = onClick
        )
    }
}
