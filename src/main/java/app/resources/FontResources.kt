/*
 * Declares ten font resources, Lato in five weights and Mulish in five, each built by a private
 * create function and cached in a lazy property on its first read. Public getters return those
 * cached FontResource objects, so each font is described once and shared by every caller. Every
 * resource names one .ttf file under the generated composeResources font folder, with an empty
 * qualifier set, so the same file serves every locale and theme.
 */
package app.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.ResourceItem
import kotlin.collections.emptySet
import kotlin.collections.setOf

/**
 * The lazy delegate uses Kotlin's default synchronized mode, so concurrent first reads still run
 * createLatoBlack once. If the function throws, the next read tries again.
 */
private val latoBlackFont: FontResource by lazy { createLatoBlack() }
/**
 * FontKey is a singleton object, so ResourceKeys.FontKey is the only value that can be passed
 * here, and the result is always the cached latoBlackFont.
 */
fun getLatoBlack(key: ResourceKeys.FontKey): FontResource = latoBlackFont


private val latoBoldFont: FontResource by lazy { createLatoBold() }
fun getLatoBold(key: ResourceKeys.FontKey): FontResource = latoBoldFont


private val latoLightFont: FontResource by lazy { createLatoLight() }
fun getLatoLight(key: ResourceKeys.FontKey): FontResource = latoLightFont


private val latoRegularFont: FontResource by lazy { createLatoRegular() }
fun getLatoRegular(key: ResourceKeys.FontKey): FontResource = latoRegularFont


/**
 * Built from createLatoThin on first read. Being private, it can be read only by code in this
 * file.
 */
private val latoThinFont: FontResource by lazy { createLatoThin() }


private val mulishBoldFont: FontResource by lazy { createMulishBold() }
fun getMulishBold(key: ResourceKeys.FontKey): FontResource = mulishBoldFont


private val mulishLightFont: FontResource by lazy { createMulishLight() }
fun getMulishLight(key: ResourceKeys.FontKey): FontResource = mulishLightFont


private val mulishMediumFont: FontResource by lazy { createMulishMedium() }
fun getMulishMedium(key: ResourceKeys.FontKey): FontResource = mulishMediumFont


private val mulishRegularFont: FontResource by lazy { createMulishRegular() }
fun getMulishRegular(key: ResourceKeys.FontKey): FontResource = mulishRegularFont


private val mulishSemiboldFont: FontResource by lazy { createMulishSemibold() }
/**
 * Same pattern as the other getters: the cached mulishSemiboldFont is returned unchanged on every
 * call.
 */
fun getMulishSemibold(key: ResourceKeys.FontKey): FontResource = mulishSemiboldFont

/**
 * The first argument is the resource id and the path locates the file among the packaged
 * resources. The set holds one ResourceItem whose empty qualifier set matches any environment, and
 * whose two -1L values are its offset and size arguments.
 */
private fun createLatoBlack(): FontResource =
    FontResource("font:lato_black", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_black.ttf", -1L, -1L)))

private fun createLatoBold(): FontResource =
    FontResource("font:lato_bold", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_bold.ttf", -1L, -1L)))

private fun createLatoLight(): FontResource =
    FontResource("font:lato_light", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_light.ttf", -1L, -1L)))

private fun createLatoRegular(): FontResource =
    FontResource("font:lato_regular", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_regular.ttf", -1L, -1L)))

private fun createLatoThin(): FontResource =
    FontResource("font:lato_thin", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_thin.ttf", -1L, -1L)))

private fun createMulishBold(): FontResource =
    FontResource("font:mulish_bold", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_bold.ttf", -1L, -1L)))

private fun createMulishLight(): FontResource =
    FontResource("font:mulish_light", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_light.ttf", -1L, -1L)))

private fun createMulishMedium(): FontResource =
    FontResource("font:mulish_medium", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_medium.ttf", -1L, -1L)))

private fun createMulishRegular(): FontResource =
    FontResource("font:mulish_regular", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_regular.ttf", -1L, -1L)))

/**
 * The id font:mulish_semibold and the file mulish_semibold.ttf are written separately. Changing
 * only one of them makes this resource name a different id or a different file.
 */
private fun createMulishSemibold(): FontResource =
    FontResource("font:mulish_semibold", setOf(ResourceItem(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_semibold.ttf", -1L, -1L)))
