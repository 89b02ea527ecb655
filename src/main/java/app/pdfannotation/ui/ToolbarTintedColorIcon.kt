/*
 * Draws the TextFields icon at a fixed 20dp in whatever tint the caller passes, with no content
 * description. AnnotationToolbarSingletons.colorIconLambda routes its Color here.
 */
package app.pdfannotation.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ToolbarTintedColorIcon {
    @Composable
    fun renderTinted(tint: Color) {
        Icon(
            imageVector = Icons.Filled.TextFields,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tint
        )
    }
}
