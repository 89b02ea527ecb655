/*
 * Keeps button labels as RowScope composable lambdas, each emitting a single Text, so a button's
 * content slot gets one stable instance rather than a fresh lambda on each composition.
 */
package app.attendance.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object AttendanceViewsSingletons {
  val OkButtonLambda: @Composable RowScope.() -> Unit =
    {
      Text("OK")
    }

  val CancelButtonLambda: @Composable RowScope.() -> Unit =
    {
      Text("Cancel")
    }

  val SecondOkButtonLambda: @Composable RowScope.() -> Unit =
    {
      Text("OK")
    }

  val ConfirmCancelButtonLambda: @Composable RowScope.() -> Unit =
    {
      Text("Cancel")
    }
}
