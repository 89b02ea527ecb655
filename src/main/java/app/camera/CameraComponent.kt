/*
 * Shows a camera preview with an optional capture button that takes a photo in the background and
 * returns the resulting bytes. The button keeps a remembered capturing flag and hands it to
 * startCapture. While the flag is true, the button is disabled and shows a progress indicator. The
 * flag is cleared before the result callback runs.
 */
package app.camera

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import app.browser.BackgroundIo
import app.progress.LinearProgressIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PhotoCaptureButton(
    modifier: Modifier = Modifier,
    onCaptured: (ByteArray) -> Unit,
    onFailed: ((String) -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    // The button reads this remembered flag, so changing it recomposes the button between its
    // enabled and busy states.
    val capturing = remember { mutableStateOf(false) }
    Button(
        onClick = { startCapture(scope, capturing, onCaptured, onFailed) },
        modifier = modifier,
        enabled = !capturing.value,
        content = {
            if (capturing.value) {
                LinearProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            } else Text("Capture Photo")
        }
    )
}

@Composable
fun CameraMonitorComposable(
    modifier: Modifier = Modifier,
    previewSize: DpSize = DpSize(160.dp, 120.dp),
    showCaptureButton: Boolean = false,
    onCaptured: ((ByteArray) -> Unit)? = null,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CameraPreview(Modifier.size(previewSize.width, previewSize.height))
        // The button appears only when both conditions hold, so showCaptureButton = true with a
        // null onCaptured shows the preview alone.
        if (showCaptureButton && onCaptured != null) {
            Spacer(Modifier.height(8.dp))
            PhotoCaptureButton(onCaptured = onCaptured)
        }
    }
}

// Ignores clicks while a capture is running; the photo is taken off the main thread.
private fun startCapture(
    scope: CoroutineScope,
    capturing: MutableState<Boolean>,
    onCaptured: (ByteArray) -> Unit,
    onFailed: ((String) -> Unit)?,
) {
    if (capturing.value) return
    capturing.value = true
    scope.launch {
        // The coroutine belongs to the composition's scope, so it is cancelled if the button
        // leaves the composition.
        val jpeg = withContext(BackgroundIo.ioDispatcher) { capturePhoto() }
        capturing.value = false
        // A null result counts as failure; when onFailed is null, that failure is dropped without
        // notice.
        if (jpeg != null) onCaptured(jpeg) else onFailed?.invoke("Camera unavailable or capture failed")
    }
}
