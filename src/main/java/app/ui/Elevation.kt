package app.ui

import androidx.compose.ui.unit.Dp

/** The shadow a surface of [elevation] casts; the desktop draws it as given. */
fun elevationOf(elevation: Dp): Dp = elevation
