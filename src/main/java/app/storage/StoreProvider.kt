/*
 * Exposes two drawable resources from Drawables as internal properties of one object, set once at
 * load.
 */
package app.storage

import org.jetbrains.compose.resources.DrawableResource
import resources.Drawables
import resources.onBoardIcon
import resources.thumbnailImageIcon

object StoreProvider {

internal val primaryStore: DrawableResource = Drawables.thumbnailImageIcon

internal val secondaryStore: DrawableResource = Drawables.onBoardIcon
}
