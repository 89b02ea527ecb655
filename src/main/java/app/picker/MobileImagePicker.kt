/*
 * Image picker that draws nothing and never calls onDismiss or onSelected.
 */
package app.picker

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap

@Composable
fun MobileImagePicker(
    open: Boolean,
    onDismiss: () -> Unit,
    onSelected: (ImageBitmap, ByteArray) -> Unit
) {
    // No-op on this platform
}
