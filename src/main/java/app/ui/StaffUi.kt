package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import staff.ui.StaffInk

/** An icon in the given tint, 24 dp unless told. */
@Composable
fun TintedIcon(icon: ImageVector, tint: Color, size: Dp = 24.dp) = Icon(icon, null, Modifier.size(size), tint = tint)

/** The staff colours as the staff cards read them. */
object StaffInkValues {
    val liveColor: Color @Composable get() = StaffInk.live
}

val staffInk: StaffInkValues get() = StaffInkValues
