/*
 * On dispose, calls showSystemBars with the flag captured at construction.
 */
package app.videoviewer

import X.K_2
import app.screen.SystemBarsHelper

class DisposeCallback(private val flag: Boolean) : K_2 {
    override fun dispose() {
        SystemBarsHelper.showSystemBars(flag)
    }
}
