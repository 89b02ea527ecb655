package app.units

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A size token in dp. */
val Int.dimen: Dp
    get() = this.dp
