/*
 * Shows a bill-photo slot and a list of claim heads for the claim screens. BillBox keeps no state
 * beyond the decoded bitmap: taking, picking or removing a photo is reported through its three
 * callbacks, so the caller owns the photo bytes and passes the new ones back in. HeadsContent
 * picks what to draw from the ClaimsState variant, and for ready data it groups heads by section
 * under headers and marks the head whose id equals picked.
 */
package app.accounts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.accounts.AccHead
import com.selvario.accounts.ClaimsState
import androidx.compose.foundation.Image
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toComposeImageBitmap
import staff.ui.sectionHeader
import staff.ui.staffButton
import staff.ui.staffQuietButton
import staff.ui.StaffInk

@Composable
fun BillBox(
    photo: ByteArray?,
    canCamera: Boolean,
    onCamera: () -> Unit,
    onGallery: () -> Unit,
    onRemove: () -> Unit,
) {
    // One shape serves clip and border so their corners match, and clipping before background
    // keeps the tint inside the rounded corners.
    val shape = RoundedCornerShape(18.dp)
    // Only null gives the empty card; any non-null array, even an empty one, goes to the preview
    // branch, where the bytes are decoded.
    if (photo == null) {
        // Empty state — one card that invites the photo and leads with camera.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .border(1.5.dp, MaterialTheme.colorScheme.primary.copy(alpha = .45f), shape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = .05f))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Outlined.AddAPhoto, null, Modifier.size(30.dp),
                tint = MaterialTheme.colorScheme.primary)
            Text("Add a photo of the bill", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp,
                fontWeight = FontWeight.Medium)
            // Without a camera only the gallery button is shown, and its label drops the word
            // gallery because there is no other choice to set it against.
            if (canCamera) staffButton("Take a photo", onCamera, Modifier.fillMaxWidth(),
                Icons.Outlined.PhotoCamera)
            staffQuietButton(if (canCamera) "Pick from the gallery" else "Pick a picture",
                onGallery, Modifier.fillMaxWidth(), icon = Icons.Outlined.PhotoLibrary)
            Text("A claim with its bill is approved sooner.",
                color = StaffInk.soft, fontSize = 12.sp)
        }
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The box is capped at 280dp while the image is fixed at 240dp, and Fit scales the
            // whole bill to fit without cropping, so a tall bill is letterboxed on the tinted
            // background.
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 280.dp)
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = .05f)),
            ) {
                Image(
                    bitmap = remember(photo) { org.jetbrains.skia.Image.makeFromEncoded(photo).toComposeImageBitmap() },
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            // Every button has weight 1f, so with a camera the three buttons take a third of the
            // width each, and without one the two remaining buttons take half each.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only offer a retake where there is a camera to hold it.
                if (canCamera) staffQuietButton("Retake", onCamera, Modifier.weight(1f))
                staffQuietButton(if (canCamera) "Gallery" else "Another", onGallery, Modifier.weight(1f))
                staffQuietButton("Remove", onRemove, Modifier.weight(1f), color = StaffInk.back)
            }
        }
    }
}

/* ——— claim heads ——— */

/**
 * The claim heads as a list, the picked one marked; [onPick] gets the head
 * that is tapped.
 */
@Composable
fun HeadsContent(
    heads: ClaimsState<List<AccHead>>,
    picked: String = "",
    padding: PaddingValues = PaddingValues(16.dp),
    onPick: (AccHead) -> Unit = {},
) {
    // Read before the when but used only in the Ready branch, where isNullOrEmpty treats null data
    // the same as an empty list.
    val all = heads.data
    DesktopLazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        when (heads) {
            is ClaimsState.Loading -> item {
                Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp)
                }
            }

            is ClaimsState.Error -> item { emptyNote("Couldn't load the claim heads") }
            is ClaimsState.Ready -> {
                if (all.isNullOrEmpty()) item { emptyNote("No claim heads found.") }
                else all.groupBy { it.section }.forEach { (section, group) ->
                    item { sectionHeader(section) }
                    // Lazy list keys must be unique, so two heads that share an id, even in
                    // different sections, fail at layout.
                    items(group, key = { it.id }) { head ->
                        headRow(head, selected = head.id == picked) { onPick(head) }
                    }
                }
            }
        }
    }
}
