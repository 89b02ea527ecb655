/*
 * Defines the on_board and thumbnail_image drawables, both XML files. Each is built once by a
 * private create function on the first read of its lazy property and returned unchanged by its
 * public getter.
 */
package app.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem
import kotlin.collections.emptySet
import kotlin.collections.setOf

private val onBoardDrawable: DrawableResource by lazy { createOnBoard() }
/**
 * ResourceKeys.DrawableKey is the only value this parameter accepts, and every call returns the
 * cached onBoardDrawable.
 */
fun getOnBoard(key: ResourceKeys.DrawableKey): DrawableResource = onBoardDrawable


private val thumbnailImageDrawable: DrawableResource by lazy { createThumbnailImage() }
fun getThumbnailImage(key: ResourceKeys.DrawableKey): DrawableResource = thumbnailImageDrawable

private fun createOnBoard(): DrawableResource =
    DrawableResource("drawable:on_board", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/on_board.xml", -1L, -1L)))

private fun createThumbnailImage(): DrawableResource =
    DrawableResource("drawable:thumbnail_image", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/thumbnail_image.xml", -1L, -1L)))
