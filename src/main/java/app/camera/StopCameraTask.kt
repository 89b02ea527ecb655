package app.camera

import capture.CameraController

// Stops the camera capture; started on its own thread when the preview is disposed.
object StopCameraTask : Runnable {
    /**
     * May finish after the preview that started it is gone.
     */
    override fun run() {
        CameraController.stop()
    }
}
