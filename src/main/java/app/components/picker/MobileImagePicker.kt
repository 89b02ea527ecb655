package app.components.picker

import aA.D
import androidx.compose.runtime.Composable

/**
 * This platform ignores open, so onDismiss and onSelected are never called.
 */
@Composable
actual fun MobileImagePicker(
    open: Boolean,
    onDismiss: () -> Unit,
    onSelected: (D, ByteArray) -> Unit
) {
    // Nothing is shown on this platform.
}
