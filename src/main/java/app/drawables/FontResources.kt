package app.drawables

import kX.f
import kX.z

/**
 * Each font is built once, on first use, and then shared. The public functions only read the
 * cached value, so every caller of one font gets the same instance.
 */
internal object FontResources {

    /**
     * fontType is never read. The result is the same for any argument, which makes the parameter
     * only a selector at the call site.
     */
    fun latoBlack(fontType: ResourceReader.FontType): f =
        latoBlackFont.value

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls run buildLatoBlack once. If
     * it throws, nothing is cached and the next access tries again. Declaring it after latoBlack
     * is fine, because the function only runs after the object is initialised.
     */
    private val latoBlackFont: Lazy<f> = lazy { buildLatoBlack() }

    /**
     * The key is "font:" plus the file name without ".ttf". Rename the key and the file together.
     * Both numbers are -1 here, while every string entry uses positive pairs. The path already
     * carries the prefix that ResourceReader.readBytes adds, so it must not be passed to
     * readBytes.
     */
    private fun buildLatoBlack(): f = f(
        "font:lato_black",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_black.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoBold(fontType: ResourceReader.FontType): f =
        latoBoldFont.value

    private val latoBoldFont: Lazy<f> = lazy { buildLatoBold() }

    private fun buildLatoBold(): f = f(
        "font:lato_bold",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_bold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoLight(fontType: ResourceReader.FontType): f =
        latoLightFont.value

    private val latoLightFont: Lazy<f> = lazy { buildLatoLight() }

    private fun buildLatoLight(): f = f(
        "font:lato_light",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_light.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoRegular(fontType: ResourceReader.FontType): f =
        latoRegularFont.value

    private val latoRegularFont: Lazy<f> = lazy { buildLatoRegular() }

    private fun buildLatoRegular(): f = f(
        "font:lato_regular",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_regular.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    /**
     * The Mulish entries repeat the Lato pattern. A new weight needs its own Lazy, its builder and
     * its accessor.
     */
    fun mulishBold(fontType: ResourceReader.FontType): f =
        mulishBoldFont.value

    private val mulishBoldFont: Lazy<f> = lazy { buildMulishBold() }

    private fun buildMulishBold(): f = f(
        "font:mulish_bold",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_bold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishLight(fontType: ResourceReader.FontType): f =
        mulishLightFont.value

    private val mulishLightFont: Lazy<f> = lazy { buildMulishLight() }

    private fun buildMulishLight(): f = f(
        "font:mulish_light",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_light.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishMedium(fontType: ResourceReader.FontType): f =
        mulishMediumFont.value

    private val mulishMediumFont: Lazy<f> = lazy { buildMulishMedium() }

    private fun buildMulishMedium(): f = f(
        "font:mulish_medium",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_medium.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishRegular(fontType: ResourceReader.FontType): f =
        mulishRegularFont.value

    private val mulishRegularFont: Lazy<f> = lazy { buildMulishRegular() }

    private fun buildMulishRegular(): f = f(
        "font:mulish_regular",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_regular.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishSemibold(fontType: ResourceReader.FontType): f =
        mulishSemiboldFont.value

    private val mulishSemiboldFont: Lazy<f> = lazy { buildMulishSemibold() }

    private fun buildMulishSemibold(): f = f(
        "font:mulish_semibold",
        setOf(
            z(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_semibold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

}
