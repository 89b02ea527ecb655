package dimens

import androidx.compose.ui.unit.dp

/** Widest a form field grows on wide windows. */
val FieldMaxWidth = 560.dp
