package diagnostics

import java.awt.Rectangle

/**
 * Window placement rules: whether a window can be seen on any screen, and where to put it.
 */
object ScreenGeometry {

    /** True when no screen shows a usable part (at least 40x40) of the window. */
    fun isOffScreen(window: Rectangle, screens: List<Rectangle>): Boolean =
        screens.none { screen ->
            val visible = screen.intersection(window)
            !visible.isEmpty && visible.width >= 40 && visible.height >= 40
        }

    /** A [width] x [height] rectangle centred in [screen], kept inside it. */
    fun centeredIn(screen: Rectangle, width: Int, height: Int): Rectangle {
        val w = minOf(width, screen.width)
        val h = minOf(height, screen.height)
        return Rectangle(screen.x + (screen.width - w) / 2, screen.y + (screen.height - h) / 2, w, h)
    }
}
