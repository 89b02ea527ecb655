/*
 * Shows a live camera preview in Compose by starting CameraController once, polling it for encoded
 * frame bytes, decoding them into an ImageBitmap and drawing the newest one clipped to rounded
 * corners. Fetching and decoding run inside withContext(Dispatchers.IO), while starting and stopping
 * run in order on one camera thread, stopping when the composable leaves composition. The frame
 * state links the polling loop to the drawing Box.
 */
package app.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import capture.CameraController
import kotlinx.coroutines.Dispatchers
import app.progress.CircularProgressIndicator
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image as SkiaImage

// Runs camera start and stop one at a time, in the order they were submitted.
private val cameraExecutor = ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue())
private val cameraDispatcher = cameraExecutor.asCoroutineDispatcher()

/**
 * Компонент предпросмотра камеры.
 * Показывает кадры CameraController, по таймеру обновляет кадр и рисует через Image.
 */
@Composable
fun CameraPreview(modifier: Modifier = Modifier) {
    // Holds the latest decoded frame; the polling loop writes it and each recomposition draws it.
    var frame by remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(Unit) {
        withContext(cameraDispatcher) {
            CameraController.start()
        }
    }
    // With the Unit key, onDispose runs once, when the preview leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // Остановка камеры в отдельном потоке, чтобы не блокировать композицию
            cameraExecutor.execute {
                CameraController.stop()
            }
        }
    }
    LaunchedEffect(Unit) {
        while (isActive) {
            val next = withContext(Dispatchers.IO) {
                CameraController.frameBytes()?.let { decodeImage(it) }
            }
            // A null result, from missing bytes or a failed decode, keeps the previous frame
            // instead of clearing it.
            next?.let { frame = it }
            // The wait follows fetch and decode, so each cycle lasts 33 ms plus that work;
            // cancelling the effect ends the loop through isActive.
            delay(33)
        }
    }
    Box(
        modifier = modifier.clip(RoundedCornerShape(8.dp))
    ) {
        // Until the first frame decodes, a spinner is drawn with a centred modifier instead.
        frame?.let { current ->
            Image(
                painter = BitmapPainter(current),
                contentDescription = "Camera preview",
                modifier = Modifier.fillMaxSize(),
            )
        } ?: CircularProgressIndicator(
            Modifier.align(Alignment.Center)
        )
    }
}

/**
 * Any exception from decoding becomes null, and use closes the Skia image after conversion.
 */
private fun decodeImage(bytes: ByteArray): ImageBitmap? = runCatching {
    SkiaImage.makeFromEncoded(bytes).use { it.toComposeImageBitmap() }
}.getOrNull()
