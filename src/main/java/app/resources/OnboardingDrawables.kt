package app.resources

import kv.e_2
import kv.w_2
import kotlin.collections.emptySet
import kotlin.collections.setOf

private val onBoardDrawable: e_2 by lazy { createOnBoard() }
/**
 * The key argument is never read. Every call returns the one instance built on first access.
 */
fun getOnBoard(key: ResourceKeys.DrawableKey): e_2 = onBoardDrawable


private val thumbnailImageDrawable: e_2 by lazy { createThumbnailImage() }
fun getThumbnailImage(key: ResourceKeys.DrawableKey): e_2 = thumbnailImageDrawable

private fun createOnBoard(): e_2 =
    e_2("drawable:on_board", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/on_board.xml", -1L, -1L)))

private fun createThumbnailImage(): e_2 =
    e_2("drawable:thumbnail_image", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/drawable/thumbnail_image.xml", -1L, -1L)))
