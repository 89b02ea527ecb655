package app.camera

import capture.CameraController

/**
 * Takes one JPEG from the webcam, starting it for the shot when no preview runs; null when there
 * is no camera or no frame came within three seconds. Blocks, so call it off the main thread.
 */
fun capturePhoto(): ByteArray? {
    val running = CameraController.frameBytes() != null
    if (!running && !CameraController.start()) return null
    val deadline = System.currentTimeMillis() + 3_000
    var jpeg = CameraController.frameBytes()
    while (jpeg == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        jpeg = CameraController.frameBytes()
    }
    if (!running) CameraController.stop()
    return jpeg
}
