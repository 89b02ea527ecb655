package app.resources

import kv.f_2
import kv.w_2
import kotlin.collections.emptySet
import kotlin.collections.setOf

/**
 * Each font object is created on first read and reused afterwards. The default lazy is
 * synchronized, so threads racing on the first read get the same instance.
 */
private val latoBlackFont: f_2 by lazy { createLatoBlack() }
/**
 * The key argument is never read; it only restricts callers to a FontKey. All getters in this file
 * behave alike and return a shared instance.
 */
fun getLatoBlack(key: ResourceKeys.FontKey): f_2 = latoBlackFont


private val latoBoldFont: f_2 by lazy { createLatoBold() }
fun getLatoBold(key: ResourceKeys.FontKey): f_2 = latoBoldFont


private val latoLightFont: f_2 by lazy { createLatoLight() }
fun getLatoLight(key: ResourceKeys.FontKey): f_2 = latoLightFont


private val latoRegularFont: f_2 by lazy { createLatoRegular() }
fun getLatoRegular(key: ResourceKeys.FontKey): f_2 = latoRegularFont


private val latoThinFont: f_2 by lazy { createLatoThin() }


private val mulishBoldFont: f_2 by lazy { createMulishBold() }
fun getMulishBold(key: ResourceKeys.FontKey): f_2 = mulishBoldFont


private val mulishLightFont: f_2 by lazy { createMulishLight() }
fun getMulishLight(key: ResourceKeys.FontKey): f_2 = mulishLightFont


private val mulishMediumFont: f_2 by lazy { createMulishMedium() }
fun getMulishMedium(key: ResourceKeys.FontKey): f_2 = mulishMediumFont


private val mulishRegularFont: f_2 by lazy { createMulishRegular() }
fun getMulishRegular(key: ResourceKeys.FontKey): f_2 = mulishRegularFont


private val mulishSemiboldFont: f_2 by lazy { createMulishSemibold() }
fun getMulishSemibold(key: ResourceKeys.FontKey): f_2 = mulishSemiboldFont

/**
 * Each factory builds one entry whose id matches the file's base name, e.g. "font:lato_black" and
 * lato_black.ttf. Keep both in step when adding or renaming a font.
 */
private fun createLatoBlack(): f_2 =
    f_2("font:lato_black", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_black.ttf", -1L, -1L)))

private fun createLatoBold(): f_2 =
    f_2("font:lato_bold", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_bold.ttf", -1L, -1L)))

private fun createLatoLight(): f_2 =
    f_2("font:lato_light", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_light.ttf", -1L, -1L)))

private fun createLatoRegular(): f_2 =
    f_2("font:lato_regular", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_regular.ttf", -1L, -1L)))

private fun createLatoThin(): f_2 =
    f_2("font:lato_thin", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/lato_thin.ttf", -1L, -1L)))

private fun createMulishBold(): f_2 =
    f_2("font:mulish_bold", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_bold.ttf", -1L, -1L)))

private fun createMulishLight(): f_2 =
    f_2("font:mulish_light", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_light.ttf", -1L, -1L)))

private fun createMulishMedium(): f_2 =
    f_2("font:mulish_medium", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_medium.ttf", -1L, -1L)))

private fun createMulishRegular(): f_2 =
    f_2("font:mulish_regular", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_regular.ttf", -1L, -1L)))

private fun createMulishSemibold(): f_2 =
    f_2("font:mulish_semibold", setOf(w_2(emptySet(), "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_semibold.ttf", -1L, -1L)))
