package screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

enum class ScreenSize { COMPACT, EXPANDED }

/**
 * Width class of the main window. Widths of 900 dp and above count as tablet (expanded), the same
 * rule as app.layout.isTablet; until the window reports a width the layout is compact.
 */
object ScreenUtil {
    var windowWidthDp: Float by mutableStateOf(0f)

    fun currentScreenSize(): ScreenSize =
        if (windowWidthDp >= 900f) ScreenSize.EXPANDED else ScreenSize.COMPACT

    fun isTablet(): Boolean = currentScreenSize() == ScreenSize.EXPANDED
}
