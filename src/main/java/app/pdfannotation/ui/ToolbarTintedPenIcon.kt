/*
 * Draws the Edit (pen) icon at a fixed 20dp in the caller's tint, without a content description.
 * AnnotationToolbarSingletons.toolbarIconLambda passes its Color here.
 */
package app.pdfannotation.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ToolbarTintedPenIcon {
    @Composable
    fun renderTinted(tint: Color) {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tint
        )
    }
}
