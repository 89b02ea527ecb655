package staff.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/**
 * Theme-aware ink colours. Each accent has a light tint for the dark theme and a
 * deeper shade for the light theme; card fills and hairlines also follow the
 * background's luminance.
 */
object StaffInk {
  val good @Composable get() = if (dark) Color(0xFF4ADE80) else Color(0xFF15803D)

  val back @Composable get() = if (dark) Color(0xFFFF8A80) else Color(0xFFD03A32)

  val late @Composable get() = if (dark) Color(0xFFFBBF24) else Color(0xFFB45309)

  /** The live accent is the same on both themes. */
  val live @Composable get() = Color(0xFFE5484D)

  /**
   * Dark means the background's luminance is below 0.5, not the system setting; every accent, fill
   * and hairline here branches on this test.
   */
  val dark @Composable get() = MaterialTheme.colorScheme.background.luminance() < 0.5f

  /** Card fill: the surface lifted slightly toward white in dark, pure white in light. */
  val card @Composable get() =
    if (dark) lerp(MaterialTheme.colorScheme.surface, Color.White, 0.06f)
    else Color.White

  val hairline
    /**
     * Hairlines need a little more alpha on dark backgrounds to stay visible: 10% of onSurface
     * there, 7% on light.
     */
    @Composable get() = MaterialTheme.colorScheme.onSurface.copy(alpha = if (dark) 0.10f else 0.07f)

  val soft @Composable get() = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.62f)

  val faint @Composable get() = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.42f)

  // The names the screens read these colours by (~140 call sites): function forms, the Java-style
  // `instance`, and older names for the same few inks.
  val instance: StaffInk get() = this

  @Composable fun goodColor() = good
  @Composable fun positive() = good
  @Composable fun backColor() = back
  @Composable fun negative() = back
  val danger @Composable get() = back
  @Composable fun lateColor() = late
  @Composable fun holidayColor() = late
  @Composable fun holiday() = late
  @Composable fun liveColor() = live
  @Composable fun isDark() = dark
  @Composable fun cardColor() = card
  @Composable fun hairlineColor() = hairline
  @Composable fun lineColor() = hairline
  @Composable fun softColor() = soft
  val softColor @Composable get() = soft
  val softText @Composable get() = soft
  val muted @Composable get() = soft
  @Composable fun mutedColor() = soft
  @Composable fun subtle() = soft
  @Composable fun faintColor() = faint
  val faintColor @Composable get() = faint
  val goodColor @Composable get() = good
  val backColor @Composable get() = back
  val lateColor @Composable get() = late
  @Composable fun inkColor() = MaterialTheme.colorScheme.onSurface
  @Composable fun regular() = MaterialTheme.colorScheme.onSurface
  val accent @Composable get() = MaterialTheme.colorScheme.primary
  @Composable fun accentColor() = accent
  @Composable fun buttonInk() = back
}
