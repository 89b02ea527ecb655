/*
 * Supplies Compose resource descriptors for nine bundled .ttf font files, one public accessor per
 * font. Each accessor reads a private Lazy field whose initializer calls a matching private
 * builder, so a descriptor is constructed on the first request and the same instance is returned
 * after that. A builder only describes where a font lives: a resource id and a single
 * ResourceItem, with no qualifiers, that points at one file under the generated resources
 * directory. Nothing here opens the file, and the accessors may be called in any order.
 */
package app.drawables

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.ResourceItem

internal object FontResources {

    /**
     * Returns latoBlackFont's value. Kotlin's default lazy is synchronized, so concurrent first
     * calls still run buildLatoBlack once, and every caller shares one instance.
     */
    fun latoBlack(fontType: ResourceReader.FontType): FontResource =
        latoBlackFont.value

    /**
     * This field is declared below the accessor that reads it. That works because an object's
     * fields are set up before any outside call reaches its functions.
     */
    private val latoBlackFont: Lazy<FontResource> = lazy { buildLatoBlack() }

    /**
     * The id is "font:" plus the file's base name, and all nine builders follow that rule. The
     * path uses the same directory that ResourceReader.readBytes prefixes, so passing
     * "font/lato_black.ttf" there names this same file.
     */
    private fun buildLatoBlack(): FontResource = FontResource(
        "font:lato_black",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_black.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoBold(fontType: ResourceReader.FontType): FontResource =
        latoBoldFont.value

    private val latoBoldFont: Lazy<FontResource> = lazy { buildLatoBold() }

    /**
     * Both trailing numbers are -1. The string entries instead give a position and a length inside
     * one shared file, while each font here has a file to itself.
     */
    private fun buildLatoBold(): FontResource = FontResource(
        "font:lato_bold",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_bold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoLight(fontType: ResourceReader.FontType): FontResource =
        latoLightFont.value

    private val latoLightFont: Lazy<FontResource> = lazy { buildLatoLight() }

    private fun buildLatoLight(): FontResource = FontResource(
        "font:lato_light",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_light.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun latoRegular(fontType: ResourceReader.FontType): FontResource =
        latoRegularFont.value

    private val latoRegularFont: Lazy<FontResource> = lazy { buildLatoRegular() }

    private fun buildLatoRegular(): FontResource = FontResource(
        "font:lato_regular",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/lato_regular.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    /**
     * From here the five accessors repeat the same field-plus-builder pattern, with only the key
     * and the file name changed.
     */
    fun mulishBold(fontType: ResourceReader.FontType): FontResource =
        mulishBoldFont.value

    private val mulishBoldFont: Lazy<FontResource> = lazy { buildMulishBold() }

    private fun buildMulishBold(): FontResource = FontResource(
        "font:mulish_bold",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_bold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishLight(fontType: ResourceReader.FontType): FontResource =
        mulishLightFont.value

    private val mulishLightFont: Lazy<FontResource> = lazy { buildMulishLight() }

    private fun buildMulishLight(): FontResource = FontResource(
        "font:mulish_light",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_light.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishMedium(fontType: ResourceReader.FontType): FontResource =
        mulishMediumFont.value

    private val mulishMediumFont: Lazy<FontResource> = lazy { buildMulishMedium() }

    private fun buildMulishMedium(): FontResource = FontResource(
        "font:mulish_medium",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_medium.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    fun mulishRegular(fontType: ResourceReader.FontType): FontResource =
        mulishRegularFont.value

    private val mulishRegularFont: Lazy<FontResource> = lazy { buildMulishRegular() }

    private fun buildMulishRegular(): FontResource = FontResource(
        "font:mulish_regular",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_regular.ttf",
                -1L,
                -1L,
            ),
        ),
    )

    /**
     * This is the last of the nine accessors. Adding a font takes a new accessor, a new lazy field
     * and a new builder whose id and path share one base name.
     */
    fun mulishSemibold(fontType: ResourceReader.FontType): FontResource =
        mulishSemiboldFont.value

    private val mulishSemiboldFont: Lazy<FontResource> = lazy { buildMulishSemibold() }

    private fun buildMulishSemibold(): FontResource = FontResource(
        "font:mulish_semibold",
        setOf(
            ResourceItem(
                emptySet(),
                "composeResources/educatorsphere.composeapp.generated.resources/font/mulish_semibold.ttf",
                -1L,
                -1L,
            ),
        ),
    )

}
