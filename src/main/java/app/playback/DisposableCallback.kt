/*
 * Releases the background observer when this handle is disposed.
 */
package app.playback

import Z.K_2
import app.hls.AppBackgroundObserver

class DisposableCallback(private val observer: AppBackgroundObserver) : K_2 {
    override fun dispose() {
        observer.release()
    }
}
