package app.browser

import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.compressImage
import io.github.vinceglb.filekit.dialogs.openFileWithDefaultApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.io.files.Path

object BackgroundIo {
    /**
     * Read once, when this object first loads.
     */
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Suspends, so call it from a coroutine; the file is read and re-encoded as JPEG.
     */
    suspend fun readBytes(file: PlatformFile, quality: Int, maxWidth: Int, maxHeight: Int): ByteArray =
        FileKit.compressImage(file, ImageFormat.JPEG, quality, maxWidth, maxHeight)

    suspend fun encodeBytes(data: ByteArray, quality: Int, maxWidth: Int, maxHeight: Int): ByteArray =
        FileKit.compressImage(data, ImageFormat.JPEG, quality, maxWidth, maxHeight)

    /**
     * The path passes through Path, then PlatformFile, before the system's default app opens it.
     */
    suspend fun sendMessage(message: String) {
        FileKit.openFileWithDefaultApplication(PlatformFile(Path(message)))
    }
}
