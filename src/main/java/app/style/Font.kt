/*
 * Defines the app's text styles: a Lato and a Mulish font family built from bundled font
 * resources, and a Material 3 Typography. Each of its fifteen roles starts from the library
 * default style and overrides the font family and, for most roles, the size and weight.
 * AppTypography() calls both family builders, then copies each default role with its overrides.
 * The builders are @Composable because the compose-resources Font() call used for each face is
 * composable, which in turn makes AppTypography composable.
 */
package app.style

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.resources.Res
import app.resources.latoBlack
import app.resources.latoBold
import app.resources.latoLight
import app.resources.latoRegular
import app.resources.mulishBold
import app.resources.mulishLight
import app.resources.mulishMedium
import app.resources.mulishRegular
import app.resources.mulishSemiBold
import org.jetbrains.compose.resources.Font

/**
 * Lato comes in Light, Normal, Bold and Black faces. Every Lato role in AppTypography that sets a
 * weight asks for Normal or Bold, and both of those faces exist here.
 */
@Composable
fun latoFontFamily() = FontFamily(
    Font(resource = Res.font.latoLight, weight = FontWeight.Light),
    Font(resource = Res.font.latoRegular, weight = FontWeight.Normal),
    Font(resource = Res.font.latoBold, weight = FontWeight.Bold),
    Font(resource = Res.font.latoBlack, weight = FontWeight.Black)
)

/**
 * Mulish has five faces, but AppTypography uses only Light (displayLarge) and Bold (displayMedium,
 * headlineLarge, titleSmall); Medium and SemiBold are not used there.
 */
@Composable
fun mulishFontFamily() = FontFamily(
    Font(resource = Res.font.mulishLight, weight = FontWeight.Light),
    Font(resource = Res.font.mulishRegular, weight = FontWeight.Normal),
    Font(resource = Res.font.mulishMedium, weight = FontWeight.Medium),
    Font(resource = Res.font.mulishSemiBold, weight = FontWeight.SemiBold),
    Font(resource = Res.font.mulishBold, weight = FontWeight.Bold)
)

/**
 * Created once rather than per composition and used as the baseline, so each role keeps Material
 * 3's default line height and other metrics unless a copy below overrides them.
 */
private val DefaultTypography = Typography()

/**
 * Each call builds new FontFamily objects and a new Typography.
 */
@Composable
fun AppTypography(): Typography {
    // Fonts
    val lato = latoFontFamily()
    val mulish = mulishFontFamily()

    // All fifteen roles are replaced, so nothing from the fresh Typography() survives, and any
    // field a role does not list comes from DefaultTypography. For titleMedium, the result is the
    // default titleMedium with size 18sp, Bold weight, Lato and 0.45sp letter spacing;
    // displaySmall, headlineMedium, headlineSmall and bodyMedium change only their font family.
    return Typography().copy(
        displayLarge = DefaultTypography.displayLarge.copy(
            fontSize = 42.sp,
            fontWeight = FontWeight.Light,
            fontFamily = mulish
        ),
        displayMedium = DefaultTypography.displayMedium.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = mulish,
            letterSpacing = 0.sp
        ),
        displaySmall = DefaultTypography.displaySmall.copy(
            fontFamily = lato
        ),
        headlineLarge = DefaultTypography.headlineLarge.copy(
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = mulish,
            letterSpacing = 0.sp
        ),
        headlineMedium = DefaultTypography.headlineMedium.copy(
            fontFamily = lato
        ),
        headlineSmall = DefaultTypography.headlineSmall.copy(
            fontFamily = lato
        ),
        titleLarge = DefaultTypography.titleLarge.copy(
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = lato
        ),
        titleMedium = DefaultTypography.titleMedium.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = lato,
            letterSpacing = 0.45.sp
        ),
        titleSmall = DefaultTypography.titleSmall.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = mulish
        ),
        bodyLarge = DefaultTypography.bodyLarge.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = lato
        ),
        bodyMedium = DefaultTypography.bodyMedium.copy(
            fontFamily = lato
        ),
        bodySmall = DefaultTypography.bodySmall.copy(
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = lato
        ),
        labelLarge = DefaultTypography.labelLarge.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = lato
        ),
        labelMedium = DefaultTypography.labelMedium.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = lato
        ),
        labelSmall = DefaultTypography.labelSmall.copy(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = lato
        )
    )
}
