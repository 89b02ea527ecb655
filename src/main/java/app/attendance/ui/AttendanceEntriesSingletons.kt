/*
 * Holds composable icon and header lambdas as object properties, so each is built once and every
 * read returns the same instance. HeaderLambda composes a TitleRow from fixed text, with the two
 * private icon lambdas as its leading and trailing slots.
 */
package app.attendance.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.ui.TintedIcon
import app.ui.staffInk

object AttendanceEntriesSingletons {
  val FirstIconLambda: @Composable () -> Unit =
    @Composable {
      // Same icon as FifthIconLambda, which passes no size argument, but this one fixes the size
      // at 38.dp.
      TintedIcon(Icons.Filled.CheckCircle, MaterialTheme.colorScheme.primary, 38.dp)
    }

  val SecondIconLambda: @Composable () -> Unit =
    @Composable {
      // A null contentDescription marks the arrow as decorative for accessibility services.
      Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = staffInk.liveColor)
    }

  private val ThirdIconLambda: @Composable () -> Unit =
    @Composable {
      TintedIcon(Icons.Filled.DateRange, MaterialTheme.colorScheme.primary)
    }

  private val FourthIconLambda: @Composable () -> Unit =
    @Composable {
      Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = staffInk.liveColor)
    }

  val HeaderLambda: @Composable () -> Unit =
    @Composable {
      TitleRow(title = "Class attendance", subtitle = "Today's classes, the roll, the door code", leadingIcon = ThirdIconLambda, trailingIcon = FourthIconLambda)
    }

  val FifthIconLambda: @Composable () -> Unit =
    @Composable {
      TintedIcon(Icons.Filled.CheckCircle, MaterialTheme.colorScheme.primary)
    }
}
