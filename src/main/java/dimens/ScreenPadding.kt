package dimens

import androidx.compose.ui.unit.dp

/** Side padding of a screen's content. */
val ScreenHorizontalPadding = 16.dp
