/*
 * Shows one notice's details in a modal bottom sheet: an optional hero image, label and title, a
 * selectable description, a three-column picture grid, a list of PDF attachments and an optional
 * action button. The content lists and the action's label and link come from NoticeParts, and the
 * sheet only renders them and forwards taps. Image taps pass the full list from NoticeParts.images
 * with an index into it, so the viewer can page through every image, the hero included. Dismissal,
 * image viewing, PDF opening and the action are all left to the caller's callbacks.
 */
package notice

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.PictureAsPdf
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.NoticeData
import util.truncate

/**
 * Renders the sheet for one notice and reports taps through the callbacks, keeping no state beyond
 * the sheet and scroll states. onImageClick receives the image list and a start index, and
 * onPdfClick receives the attachment url and its displayed title. onAction fires only from the
 * button, which appears only when the notice has an action label and a non-blank action url.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoticeDetailSheet(
    notice: NoticeData,
    onDismiss: () -> Unit,
    onImageClick: (List<String>, Int) -> Unit,
    onPdfClick: (String, String) -> Unit,
    onAction: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The hero and grid taps both index into this full list.
    val all = NoticeParts.images(notice)
    val documents = NoticeParts.pictures(notice)
    // A blank imageUrl counts as no featured image, so no hero is drawn and the grid shows every
    // entry of all.
    val featured = notice.imageUrl?.takeIf { it.isNotBlank() }
    // the featured image is shown as the hero, so the grid skips it
    val pictures = if (featured != null) all.drop(1) else all
    // skipPartiallyExpanded opens the sheet straight to full height with no half-height stop, and
    // the Column below scrolls when the content is taller than the sheet.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), containerColor = colors.surface) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (featured != null) { // hero image, 16:9, opens in the viewer
                // Index 0 is the entry that drop(1) removes from the grid, so the hero tap and the
                // grid taps together reach every index of all.
                Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(16.dp)).background(colors.surfaceContainerLow).clickable { onImageClick(all, 0) }) {
                    ImageView(
                        imageUrl = featured,
                        modifier = Modifier.fillMaxSize(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                    )

                    // The badge has no click handler of its own, so a tap on it reaches the hero's
                    // clickable and opens the same viewer.
                    Box(
                        modifier =
                        Modifier.align(Alignment.BottomEnd)
                            .padding(10.dp)
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(Color(0x990F172A)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.Fullscreen,
                            contentDescription = "View full screen",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Blank labels are skipped like null ones, and a shown label passes through
                // truncate first.
                notice.label?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        truncate(it),
                        style = MaterialTheme.typography.labelSmall.copy(color = colors.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium),
                    )
                }
                // A null title still renders as an empty text instead of being skipped.
                AppText(notice.title ?: "", style = MaterialTheme.typography.titleLarge.copy(color = colors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.SemiBold, lineHeight = 28.sp))
            }
            notice.description?.takeIf { it.isNotBlank() }?.let {
                // Lets the user select and copy the description; no other text in the sheet is
                // wrapped this way.
                SelectionContainer {
                    AppText(it, style = MaterialTheme.typography.bodyMedium.copy(color = colors.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 23.sp))
                }
            }

            if (pictures.isNotEmpty()) {
                SectionLabel("Pictures")
                // chunked(3) splits the pictures into rows of up to three, so seven pictures give
                // rows of 3, 3 and 1.
                pictures.chunked(3).forEachIndexed { row, rowItems ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // With a featured image and five grid pictures, the second cell of the
                        // second row has row 1 and col 1, so it opens the viewer at 1 + 3 + 1 = 5,
                        // which is all[5] and pictures[4]. Without a featured image the offset is
                        // 0.
                        rowItems.forEachIndexed { col, url ->
                            // indices point into the full image list, which still holds the featured image
                            Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(12.dp)).background(colors.surfaceContainerLow).clickable { onImageClick(all, (if (featured != null) 1 else 0) + row * 3 + col) }) {
                                ImageView(
                                    imageUrl = url,
                                    modifier = Modifier.fillMaxSize(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                        // A short last row is padded with weighted spacers so its cells keep the
                        // width of a full row, so a row of one picture gets two spacers.
                        repeat(3 - rowItems.size) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }

            if (documents.isNotEmpty()) {
                SectionLabel("Documents")
                documents.forEach { attachment ->
                    val title = attachment.label?.takeIf { it.isNotBlank() } ?: "PDF document"
                    // clickable comes before padding, so the whole rounded row, padding included,
                    // responds to taps.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colors.surfaceContainerHigh).clickable {
                            // A null url reaches onPdfClick as an empty string, and the title is
                            // the same fallback-aware one shown in the row.
                            onPdfClick(attachment.url ?: "", title)
                        }.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(colors.errorContainer), contentAlignment = Alignment.Center) {
                            Icon(
                                imageVector = Icons.Rounded.PictureAsPdf,
                                contentDescription = null,
                                modifier = Modifier.size(22.dp),
                                tint = colors.onErrorContainer,
                            )
                        }
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) gives the text column the width left after the icon and
                        // spacer, so a long title wraps to two lines and then ends in an ellipsis.
                        Column(Modifier.weight(1f)) {
                            AppText(
                                title,
                                style = MaterialTheme.typography.titleSmall.copy(color = colors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Medium),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                            AppText(
                                "Tap to read",
                                style = MaterialTheme.typography.labelSmall.copy(color = colors.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Normal),
                            )
                        }
                    }
                }
            }

            // No button is drawn unless the action label is non-null and the url is neither null
            // nor blank. The button text comes from buttonLabel, not from actionLabel.
            if (NoticeParts.actionLabel(notice) != null) {
                if (!NoticeParts.actionUrl(notice).isNullOrBlank()) {
                    // This adds 4.dp to the Column's 16.dp spacing, giving the button 20.dp of
                    // space above it.
                    Spacer(Modifier.height(4.dp))
                    AppButton(
                        label = NoticeParts.buttonLabel(notice),
                        onClick = onAction,
                    )
                }
            }
        }
    }
}

/**
 * Heading shown above the picture grid and above the document list, with its text upper-cased
 * before display.
 */
@Composable
private fun SectionLabel(text: String) = AppText(text.uppercase(), style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.6.sp))
