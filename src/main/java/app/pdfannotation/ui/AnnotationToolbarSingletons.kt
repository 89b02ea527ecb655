/*
 * Holds ready-made composable content for the annotation toolbar and its clear-all confirmation
 * dialog, each kept in a val lambda that is created once when the object initializes, so every
 * read returns the same instance. The tinted lambdas take a Color from the caller and pass it
 * through a renderTinted object to the icon that gets drawn. The other lambdas forward to private
 * composables that emit fixed text or icons. The RowScope lambdas fit button content slots, and
 * the clear-all label, icon and dialog button all use colorScheme.error.
 */
package app.pdfannotation.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.TextFields

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object AnnotationToolbarSingletons {
    /**
     * The tint reaches a pen (Edit) icon that ToolbarTintedPenIcon draws at 20dp.
     */
    val toolbarIconLambda: @Composable (Color) -> Unit = { tint ->
        ToolbarTintedPenIcon.renderTinted(tint)
    }

    /**
     * Goes through ToolbarTintedStrokeIcon, which hands the tint to HighlighterIcon unchanged.
     */
    val strokeIconLambda: @Composable (Color) -> Unit = { tint ->
        ToolbarTintedStrokeIcon.renderTinted(tint)
    }

    /**
     * Delegates to ToolbarStrokeTintedIcon, so the tint ends up in EraserIcon.
     */
    val closeIconLambda: @Composable (Color) -> Unit = { tint ->
        ToolbarStrokeTintedIcon.renderTinted(tint)
    }

    /**
     * Draws the TextFields glyph at 20dp in the given tint. textIconLambda uses the same glyph but
     * keeps Icon's default size and tint.
     */
    val colorIconLambda: @Composable (Color) -> Unit = { tint ->
        ToolbarTintedColorIcon.renderTinted(tint)
    }

    val undoLambda: @Composable () -> Unit = {
        undoTextContent()
    }

    val undoIconLambda: @Composable () -> Unit = {
        undoIconContent()
    }

    val redoLambda: @Composable () -> Unit = {
        redoTextContent()
    }

    val redoIconLambda: @Composable () -> Unit = {
        redoIconContent()
    }

    val textLabelLambda: @Composable () -> Unit = {
        textLabelContent()
    }

    val textIconLambda: @Composable () -> Unit = {
        textIconContent()
    }

    /**
     * Shows the "Clear all" label as text in the error color, not as an icon.
     */
    val clearAllLambda: @Composable () -> Unit = {
        clearAllIconContent()
    }

    /**
     * Shows the Delete icon, tinted with the error color.
     */
    val clearAllIconLambda: @Composable () -> Unit = {
        clearAllButtonContent()
    }

    /**
     * The RowScope receiver matches a Material3 button's content slot. It also lets the lambda
     * call the RowScope extension clearAllDialogButtonContent.
     */
    val clearAllDialogButtonLambda: @Composable RowScope.() -> Unit = {
        clearAllDialogButtonContent()
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        cancelButtonContent()
    }

    val clearAllTitleLambda: @Composable () -> Unit = {
        clearAllTitleContent()
    }

    val clearAllMessageLambda: @Composable () -> Unit = {
        clearAllMessageContent()
    }

    @Composable
    private fun undoTextContent() {
        Text("Undo")
    }

    @Composable
    private fun undoIconContent() {
        // With a null contentDescription, accessibility services announce nothing for the glyph
        // itself.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Undo,
            contentDescription = null
        )
    }

    @Composable
    private fun redoTextContent() {
        Text("Redo")
    }

    @Composable
    private fun redoIconContent() {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Redo,
            contentDescription = null
        )
    }

    @Composable
    private fun textLabelContent() {
        val defaultLabel = "Text"
        Text(defaultLabel)
    }

    @Composable
    private fun textIconContent() {
        Icon(
            imageVector = Icons.Filled.TextFields,
            contentDescription = null
        )
    }

    @Composable
    private fun clearAllIconContent() {
        // Uses the same colorScheme.error color as the clear-all icon and dialog button, so every
        // clear-all element shares one color.
        Text(
            text = "Clear all",
            color = MaterialTheme.colorScheme.error
        )
    }

    @Composable
    private fun clearAllButtonContent() {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error
        )
    }

    @Composable
    private fun RowScope.clearAllDialogButtonContent() {
        // Uses the same text and error color as clearAllLambda's content, but as a RowScope
        // extension for the dialog's button.
        Text(
            text = "Clear all",
            color = MaterialTheme.colorScheme.error
        )
    }

    @Composable
    private fun RowScope.cancelButtonContent() {
        Text("Cancel")
    }

    @Composable
    private fun clearAllTitleContent() {
        Text("Clear all annotations?")
    }

    @Composable
    private fun clearAllMessageContent() {
        val confirmationText = "This removes every pen, highlight, and text annotation on this document. This can't be undone once you leave the screen."
        Text(confirmationText)
    }
}
