/*
 * Holds reusable composable slot contents for an annotation toolbar and a clear-all confirmation
 * dialog as lambdas stored once in an object, so each caller gets the same instance rather than a
 * new lambda on every recomposition. Four lambdas take a Color and draw either a 20 dp icon or a
 * HighlighterIcon or EraserIcon in that tint. The rest take no arguments and delegate to private
 * content functions that draw fixed English text or an untinted icon. The RowScope lambdas can
 * only be invoked with a row receiver, such as a button's content slot.
 */
package pdf.annotation.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import L.c
import L.d_2
import N.E
import N.M_2
import N.bb

private object AnnotationToolbarComposables {

    /**
     * The caller passes the tint on each invocation, so this one lambda serves every tool colour
     * while the icon size stays fixed at 20 dp.
     */
    val tintedIconLambda: @Composable (Color) -> Unit = { tint ->
        Icon(
            imageVector = M_2.a(K.a.b.a),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }

    val tintedChipLambda: @Composable (Color) -> Unit = { tint ->
        HighlighterIcon(tint)
    }

    val tintedPainterLambda: @Composable (Color) -> Unit = { tint ->
        EraserIcon(tint)
    }

    /**
     * Draws the same vector as textIconContent, but sized to 20 dp and tinted by the caller.
     */
    val tintedStrokeLambda: @Composable (Color) -> Unit = { tint ->
        Icon(
            imageVector = bb.a(K.a.b.a),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }

    /**
     * Renders the text "Undo", while the undo icon comes from undoIconLambda by way of
     * undoLabelContent.
     */
    val undoLabelLambda: @Composable () -> Unit = { undoIconContent() }

    val undoIconLambda: @Composable () -> Unit = { undoLabelContent() }

    val redoLabelLambda: @Composable () -> Unit = { redoLabelContent() }

    val redoIconLambda: @Composable () -> Unit = { redoIconContent() }

    val textLabelLambda: @Composable () -> Unit = { textLabelContent() }

    val textIconLambda: @Composable () -> Unit = { textIconContent() }

    val clearAllLabelLambda: @Composable () -> Unit = { clearAllLabelContent() }

    val clearAllIconLambda: @Composable () -> Unit = { clearAllIconContent() }

    /**
     * Shows the same "Clear all" text and colour as clearAllLabelContent, but as a RowScope
     * extension so it can sit inside a button's content row.
     */
    val clearAllDialogLambda: @Composable RowScope.() -> Unit = { clearAllDialogContent() }

    val cancelLabelLambda: @Composable RowScope.() -> Unit = { cancelLabelContent() }

    val clearAllTitleLambda: @Composable () -> Unit = { clearAllTitleContent() }

    val clearAllMessageLambda: @Composable () -> Unit = { clearAllMessageContent() }

    @Composable
    private fun undoIconContent() {
        Text("Undo")
    }

    @Composable
    private fun undoLabelContent() {
        Icon(
            imageVector = d_2.a(K.a.a_2.a_3.a),
            contentDescription = null,
        )
    }

    @Composable
    private fun redoLabelContent() {
        Text("Redo")
    }

    @Composable
    private fun redoIconContent() {
        Icon(
            imageVector = c.a(K.a.a_2.a_3.a),
            contentDescription = null,
        )
    }

    @Composable
    private fun textLabelContent() {
        Text("Text")
    }

    @Composable
    private fun textIconContent() {
        Icon(
            imageVector = bb.a(K.a.b.a),
            contentDescription = null,
        )
    }

    @Composable
    private fun clearAllLabelContent() {
        // The colour from w() is used both here and on the matching icon, so the label and the
        // icon always share one colour.
        Text(
            text = "Clear all",
            color = MaterialTheme.colorScheme.w(),
        )
    }

    @Composable
    private fun clearAllIconContent() {
        Icon(
            imageVector = E.a(K.a.b.a),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.w(),
        )
    }

    @Composable
    private fun clearAllTitleContent() {
        Text("Clear all annotations?")
    }

    @Composable
    private fun clearAllMessageContent() {
        Text("This removes every pen, highlight, and text annotation on this document. This can't be undone once you leave the screen.")
    }

    @Composable
    private fun RowScope.clearAllDialogContent() {
        Text(
            text = "Clear all",
            color = MaterialTheme.colorScheme.w(),
        )
    }

    @Composable
    private fun RowScope.cancelLabelContent() {
        Text("Cancel")
    }
}
