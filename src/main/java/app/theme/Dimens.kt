/*
 * Holds spacing sizes in dp; each numbered getter returns a larger value when
 * ScreenUtil.isTablet() is true, and checks this again on every read.
 */
package app.theme

import androidx.compose.ui.unit.dp
import screen.ScreenUtil

object Dimens {
    private fun d(value: Int) = value.dp

    val dimen1Default = d(20)
    private val dimen1Alt = d(32)
    /**
     * For example, a tablet gets 32dp here and a phone gets 20dp.
     */
    val dimen1 get() = if (ScreenUtil.isTablet()) dimen1Alt else dimen1Default

    /**
     * At zero, phones get no space from dimen2, while tablets get 12dp.
     */
    val dimen2Default = d(0)
    val dimen2Alt = d(12)
    val dimen2 get() = if (ScreenUtil.isTablet()) dimen2Alt else dimen2Default

    private val dimen3Default = d(16)
    private val dimen3Alt = d(32)
    val dimen3 get() = if (ScreenUtil.isTablet()) dimen3Alt else dimen3Default

    private val dimen4Default = d(16)
    private val dimen4Alt = d(32)
    val dimen4 get() = if (ScreenUtil.isTablet()) dimen4Alt else dimen4Default

    private val dimen5Default = d(16)
    private val dimen5Alt = d(24)
    val dimen5 get() = if (ScreenUtil.isTablet()) dimen5Alt else dimen5Default

    /**
     * Stays 48dp on every device.
     */
    val dimen6 = d(48)

    // Names the screens use for the same scale: side padding is dimen1, gaps between items
    // dimen5, larger gaps dimen3 and bottom space dimen4.
    val current: Dimens get() = this
    /**
     * Each alias reads its getter on every access, so it also follows the tablet check.
     */
    val horizontalPadding get() = dimen1
    val screenPadding get() = dimen1
    val pageGutter get() = dimen1
    val spaceLarge get() = dimen3
    val spaceMedium get() = dimen5
    val spaceBottom get() = dimen4
}
