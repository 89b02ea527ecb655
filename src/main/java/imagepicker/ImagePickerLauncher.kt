package imagepicker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/**
 * Opens the system's file dialog for an image while [show] is true. A picked image is handed to
 * [onImagePicked] as a bitmap to preview and its file's bytes; a cancel, or a file that is no
 * image, calls [onDismiss].
 */
@Composable
fun ImagePickerLauncher(
    show: Boolean,
    onDismiss: () -> Unit,
    onImagePicked: (ImageBitmap, ByteArray) -> Unit,
) {
    LaunchedEffect(show) {
        if (!show) return@LaunchedEffect
        val dialog = FileDialog(null as Frame?, "Select a screenshot", FileDialog.LOAD).apply {
            setFilenameFilter { _, name -> name.substringAfterLast('.').lowercase() in setOf("png", "jpg", "jpeg", "webp") }
            isVisible = true
        }
        val file = dialog.file?.let { File(dialog.directory, it) }
        dialog.dispose()
        val bytes = file?.let { withContext(Dispatchers.IO) { runCatching { it.readBytes() }.getOrNull() } }
        val bitmap = bytes?.let { runCatching { Image.makeFromEncoded(it).toComposeImageBitmap() }.getOrNull() }
        if (bitmap == null || bytes == null) onDismiss() else onImagePicked(bitmap, bytes)
    }
}
