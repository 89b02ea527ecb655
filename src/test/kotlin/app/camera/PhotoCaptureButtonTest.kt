/*
 * Points the camera.device system property at a path that does not exist under the temp folder,
 * then clicks Capture Photo. It checks the text the button hands to onFailed.
 */
package app.camera

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

/** With no camera to read, a capture ends in the button's own failure message. */
@OptIn(ExperimentalTestApi::class)
class PhotoCaptureButtonTest {
    @Test
    fun `a capture without a camera reports it`() {
        // A path under the temp folder that the test never creates.
        System.setProperty("camera.device", File(System.getProperty("java.io.tmpdir"), "no-camera-here").path)
        var failed: String? = null
        try {
            runComposeUiTest {
                setContent { PhotoCaptureButton(onCaptured = {}, onFailed = { failed = it }) }
                onNodeWithText("Capture Photo").performClick()
                waitUntil(timeoutMillis = 10_000) { failed != null }
            }
        } finally {
            // Cleared in finally, so a failed wait does not leave the path set for later tests in
            // the same JVM.
            System.clearProperty("camera.device")
        }
        assertEquals("Camera unavailable or capture failed", failed)
    }
}
