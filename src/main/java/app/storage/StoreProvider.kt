package app.storage

import kX.e_2
import app.drawables.DrawableType
import resources.onBoardIcon
import resources.thumbnailImageIcon

/**
 * Both stores use DrawableType.Drawables; only the factory function differs.
 */
internal val primaryStore: e_2 = thumbnailImageIcon(DrawableType.Drawables)

internal val secondaryStore: e_2 = onBoardIcon(DrawableType.Drawables)
