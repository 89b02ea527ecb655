/*
 * Exposes two more drawables the same way: an internal object builds each DrawableResource lazily
 * from an id and a file path, and public extensions on Drawables return them.
 */
package app.drawables

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import resources.Drawables

/**
 * Returns the cached property; the Drawables receiver is never read.
 */
fun Drawables.onBoardIcon() = OnboardDrawables.onBoardIcon

fun Drawables.thumbnailImageIcon() = OnboardDrawables.thumbnailImageIcon

@OptIn(InternalResourceApi::class)
internal object OnboardDrawables {
  /**
   * Both items here are .xml files with an empty qualifier set, so each resource has a single
   * variant.
   */
  val onBoardIcon : DrawableResource by lazy { DrawableResource(
      "drawable:on_board",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/on_board.xml",
              -1L,
              -1L)))
  }

  val thumbnailImageIcon : DrawableResource by lazy { DrawableResource(
      "drawable:thumbnail_image",
      setOf(
          ResourceItem(
              setOf(),
              "composeResources/educatorsphere.composeapp.generated.resources/drawable/thumbnail_image.xml",
              -1L,
              -1L)))
  }
}
