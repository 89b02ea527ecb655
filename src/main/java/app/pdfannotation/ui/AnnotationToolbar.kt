/*
 * Renders a floating annotation toolbar: a rounded pill of tool buttons, a color and thickness
 * panel that animates in above it, an overflow menu, and a confirmation dialog for clearing.
 * AnnotationToolbar keeps only UI state: whether the panel, the menu and the dialog are showing.
 * The current tool, colors, stroke width and undo/redo availability arrive as parameters, and
 * every change goes back out through callbacks, so the caller owns the annotation state. Tapping
 * the pen or highlighter while it is already selected toggles the panel, and two effects close the
 * panel on a tool change or after a drawing gesture. Small private composables draw the buttons,
 * color dots, size chips and the Canvas-drawn eraser and highlighter icons.
 */
package app.pdfannotation.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.annotation.model.AnnotationColors
import app.annotation.model.AnnotationTool
import kotlinx.coroutines.delay

/**
 * RoundedCornerShape(50) is a percentage of the smaller side, so the ends are fully round and the
 * bar reads as a pill; the same shape is passed to both shadow and clip so their outlines match.
 */
private val roundedShape = RoundedCornerShape(50)

/**
 * Hoists all annotation state to the caller and only raises events. The eraser button toggles
 * between ERASER and NONE through onToolSelected, and it always closes the panel first.
 * drawGestureSignal is expected to change with each drawing gesture; its default of 0 never starts
 * the auto-hide timer. The text tool can be entered only through the menu's Add text item, and
 * only when showTextTool is true and onTextToolSelected is non-null.
 */
@Composable
fun AnnotationToolbar(
    tool: AnnotationTool,
    onToolSelected: (AnnotationTool) -> Unit,
    onDeselectAll: () -> Unit,
    penColor: Color,
    onPenColorSelected: (Color) -> Unit,
    highlightColor: Color,
    onHighlightColorSelected: (Color) -> Unit,
    strokeWidthFraction: Float,
    onStrokeWidthSelected: (Float) -> Unit,
    canUndo: Boolean,
    canRedo: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onClearAll: () -> Unit,
    drawGestureSignal: Int = 0,
    showTextTool: Boolean = false,
    onTextToolSelected: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // One flag serves both pen and highlighter; the panel reads the tool to decide which palette
    // to show. Because these are plain remember values, all three flags reset whenever the toolbar
    // leaves composition.
    var showPenPanel by remember { mutableStateOf(false) }
    var showMorePanel by remember { mutableStateOf(false) }
    var showClearConfirm by remember { mutableStateOf(false) }

    // Hide the color panel a while after the user starts drawing
    LaunchedEffect(drawGestureSignal) {
        // Skipping 0 keeps the first composition, which uses the default signal, from scheduling a
        // hide. Because the effect is keyed on the signal, a new value cancels the pending delay
        // and restarts it, so the panel closes three seconds after the latest gesture rather than
        // the first one.
        if (drawGestureSignal > 0) {
            // Measured in milliseconds, so this is three seconds. If the panel is reopened within
            // this window, it is still closed when the delay ends.
            delay(3000)
            showPenPanel = false
        }
    }

    // Runs on first composition and on every tool change, including changes made by the caller.
    // The visibility check below would already hide the panel for other tools, but resetting the
    // flag stops the panel from popping back open when the user later returns to pen or
    // highlighter.
    LaunchedEffect(tool) {
        if (tool != AnnotationTool.PEN && tool != AnnotationTool.HIGHLIGHTER) {
            showPenPanel = false
        }
    }

    // The panel is placed before the pill in the Column, so it opens above the bar, centered on
    // it.
    Column(
        modifier = modifier.wrapContentWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Color & Thickness Panel
        AnimatedVisibility(
            visible = showPenPanel && (tool == AnnotationTool.PEN || tool == AnnotationTool.HIGHLIGHTER),
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            // Both colors and both callbacks are passed through; the picker chooses the pair that
            // matches the tool.
            ColorAndThicknessPicker(
                tool = tool,
                penColor = penColor,
                onPenColorSelected = onPenColorSelected,
                highlightColor = highlightColor,
                onHighlightColorSelected = onHighlightColorSelected,
                strokeWidthFraction = strokeWidthFraction,
                onStrokeWidthSelected = onStrokeWidthSelected,
                modifier = Modifier.padding(bottom = 10.dp)
            )
        }

        // Main Toolbar Pill
        Surface(
            modifier = Modifier
                .shadow(14.dp, roundedShape, clip = false)
                .clip(roundedShape),
            color = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) {
            // The buttons run left to right: deselect, pen, highlighter, eraser, an optional text
            // button, and the overflow menu, with dividers between the groups.
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Deselect button
                PillIconButton(
                    icon = Icons.Default.Close,
                    contentDescription = "Deselect tool",
                    enabled = tool != AnnotationTool.NONE,
                    onClick = {
                        onDeselectAll()
                        showPenPanel = false
                    }
                )
                // Divides the deselect control from the tool buttons.
                PillDivider()

                // Pen button
                ToolPillButton(
                    contentDescription = "Pen",
                    dotColor = penColor,
                    selected = tool == AnnotationTool.PEN,
                    onClick = {
                        if (tool == AnnotationTool.PEN) showPenPanel = !showPenPanel
                        else {
                            // Switching from another tool selects the pen but leaves the panel
                            // closed. A second tap on the already selected pen opens the panel,
                            // and a third tap closes it.
                            onToolSelected(AnnotationTool.PEN)
                            // Clears any panel left open from the highlighter. The tool effect
                            // above does not run when moving between pen and highlighter, because
                            // both keep the panel.
                            showPenPanel = false
                        }
                    },
                    icon = { tint ->
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = tint
                        )
                    }
                )

                // Highlighter button
                ToolPillButton(
                    contentDescription = "Highlighter",
                    dotColor = highlightColor,
                    selected = tool == AnnotationTool.HIGHLIGHTER,
                    onClick = {
                        if (tool == AnnotationTool.HIGHLIGHTER) showPenPanel = !showPenPanel
                        else {
                            // Follows the same pattern as the pen: the first tap selects the
                            // highlighter, and later taps toggle its panel.
                            onToolSelected(AnnotationTool.HIGHLIGHTER)
                            // Clears a panel still open from the pen, so the highlighter palette
                            // never appears without a deliberate second tap.
                            showPenPanel = false
                        }
                    },
                    icon = { tint -> HighlighterIcon(tint) }
                )

                // Eraser button
                ToolPillButton(
                    contentDescription = "Eraser",
                    dotColor = null,
                    selected = tool == AnnotationTool.ERASER,
                    onClick = {
                        showPenPanel = false
                        onToolSelected(if (tool == AnnotationTool.ERASER) AnnotationTool.NONE else AnnotationTool.ERASER)
                    },
                    icon = { tint -> EraserIcon(tint) }
                )
                // Appears only while the text tool is active, as a selected-state indicator.
                // Tapping it calls onDeselectAll, which is how the user leaves text mode from the
                // bar.
                if (showTextTool && tool == AnnotationTool.TEXT) {
                    ToolPillButton(
                        contentDescription = "Text",
                        dotColor = null,
                        selected = true,
                        onClick = { onDeselectAll() },
                        icon = { tint ->
                            Icon(
                                imageVector = Icons.Default.Create,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = tint
                            )
                        }
                    )
                }
                // Divides the tool buttons from the overflow menu.
                PillDivider()

                // More
                Box {
                    // Always enabled, because the menu holds items that do not depend on the tool.
                    PillIconButton(
                        icon = Icons.Default.MoreVert,
                        contentDescription = "More",
                        enabled = true,
                        onClick = { showMorePanel = true }
                    )
                    // Sitting in the same Box as the More button anchors the menu to it. Each item
                    // closes the menu before calling its callback, so the menu is already
                    // dismissed when the action runs.
                    DropdownMenu(
                        expanded = showMorePanel,
                        onDismissRequest = { showMorePanel = false }
                    ) {
                        // Undo
                        DropdownMenuItem(
                            text = { Text("Undo") },
                            onClick = {
                                showMorePanel = false
                                onUndo()
                            },
                            leadingIcon = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
                            enabled = canUndo
                        )
                        // Redo
                        DropdownMenuItem(
                            text = { Text("Redo") },
                            onClick = {
                                showMorePanel = false
                                onRedo()
                            },
                            leadingIcon = { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null) },
                            enabled = canRedo
                        )
                        // Both checks are needed: the flag controls whether the item is offered,
                        // and the null check guards the call. Since the parameter is a val, the
                        // null check also lets onTextToolSelected be called directly.
                        if (showTextTool && onTextToolSelected != null) {
                            DropdownMenuItem(
                                text = { Text("Add text") },
                                onClick = {
                                    showMorePanel = false
                                    onTextToolSelected()
                                },
                                leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) }
                            )
                        }
                        // Separates the destructive Clear all item from undo, redo and add text.
                        HorizontalDivider()
                        // Clear All
                        DropdownMenuItem(
                            text = { Text("Clear all") },
                            onClick = {
                                showMorePanel = false
                                showClearConfirm = true
                            },
                            leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
                        )
                    }
                }
            }
        }
    }

    // Clear all in the menu only raises this flag, so onClearAll runs only after the user
    // confirms. Cancel, tapping outside or the back action just lowers the flag again.
    if (showClearConfirm) {
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirm = false
                    onClearAll()
                }) {
                    // Repeats the menu label, so the confirm button names the action it performs.
                    Text("Clear all")
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Clear all annotations?") },
            text = { Text("This cannot be undone.") }
        )
    }
}

/**
 * A 44 dp circular touch target with a 20 dp icon. When disabled, the icon is dimmed and
 * clickable(enabled = false) ignores taps, which is why Deselect does nothing while the tool is
 * NONE.
 */
@Composable
private fun PillIconButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val tint = if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        // Setting alpha to 0.28 on the normal content color dims the icon while keeping its hue
        // tied to the theme.
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.28f)
    }
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            tint = tint
        )
    }
}

/**
 * A selected button gets a primary tint and a 14% primary fill. The icon slot receives that tint,
 * so both vector icons and the Canvas-drawn ones follow the selection color. A null dotColor omits
 * the color dot, as for the eraser and text buttons.
 */
@Composable
private fun ToolPillButton(
    contentDescription: String,
    dotColor: Color?,
    selected: Boolean,
    onClick: () -> Unit,
    icon: @Composable (Color) -> Unit,
) {
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(
                if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else Color.Transparent
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        icon(tint)
        // Small dot showing the tool's current color
        if (dotColor != null) {
            // A 9 dp dot in the bottom-end corner shows the tool's current color. Its 1 dp ring in
            // the surface color keeps it visible when the color is close to the icon or
            // background.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(dotColor)
                    .border(1.dp, MaterialTheme.colorScheme.surface, CircleShape)
            )
        }
    }
}

@Composable
private fun PillDivider() {
    // Draws a 1 dp by 24 dp line with 2 dp padding on each side, softened to 60% of
    // outlineVariant.
    Box(
        modifier = Modifier
            .padding(horizontal = 2.dp)
            .width(1.dp)
            .height(24.dp)
            .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
    )
}

/**
 * The eraser is drawn as an outlined rounded body with its lower half filled, all tilted 25
 * degrees counter-clockwise around the canvas center. In a 20 dp canvas, the body is 16.4 by 9.2
 * dp, placed at left 1.8 dp and top 5.4 dp.
 */
@Composable
internal fun EraserIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(20.dp)) {
        rotate(-25f) {
            val bodyWidth = size.width * 0.82f
            val bodyHeight = size.height * 0.46f
            val left = (size.width - bodyWidth) / 2f
            val top = (size.height - bodyHeight) / 2f
            // The corner radius is 30% of the body height; at 20 dp that is about 2.76 dp.
            val corner = CornerRadius(bodyHeight * 0.3f, bodyHeight * 0.3f)
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top),
                size = Size(bodyWidth, bodyHeight),
                cornerRadius = corner,
                style = Stroke(width = 1.7.dp.toPx())
            )
            // Filled lower part of the eraser
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top + bodyHeight * 0.52f),
                size = Size(bodyWidth, bodyHeight * 0.48f),
                cornerRadius = CornerRadius(bodyHeight * 0.22f, bodyHeight * 0.22f)
            )
        }
    }
}

/**
 * The highlighter is drawn as an outlined body with a filled triangular tip, rotated 45 degrees
 * around the canvas center. In a 20 dp canvas, the shape is 6.4 dp wide and 18 dp tall, starting
 * at left 6.8 dp and top 1 dp.
 */
@Composable
internal fun HighlighterIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(20.dp)) {
        rotate(45f) {
            val bodyWidth = size.width * 0.32f
            val totalHeight = size.height * 0.9f
            val left = (size.width - bodyWidth) / 2f
            val top = (size.height - totalHeight) / 2f
            // The body takes 60% of the total height, leaving 40% for the tip. At 20 dp, the body
            // is 10.8 dp and the tip spans 7.2 dp, from y 11.8 to 19.
            val bodyHeight = totalHeight * 0.6f
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top),
                size = Size(bodyWidth, bodyHeight),
                cornerRadius = CornerRadius(2.5.dp.toPx(), 2.5.dp.toPx()),
                style = Stroke(width = 1.6.dp.toPx())
            )
            // Triangular tip below the body
            val tipTop = top + bodyHeight
            // The tip's top edge lies on the body's bottom edge, and its apex is centered
            // horizontally at the shape's full height.
            val tip = Path()
            tip.moveTo(left, tipTop)
            tip.lineTo(left + bodyWidth, tipTop)
            tip.lineTo(left + bodyWidth / 2f, top + totalHeight)
            tip.close()
            drawPath(tip, tint)
        }
    }
}

/**
 * A 34 dp color swatch. Selection is shown only by the border, which grows from 1 dp to 2.5 dp and
 * changes to the primary color.
 */
@Composable
private fun ColorDot(color: Color, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(color)
            .border(
                width = if (selected) 2.5.dp else 1.dp,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                shape = CircleShape
            )
            .clickable(onClick = onClick)
    )
}

@Composable
private fun SizeChip(label: String, value: Float, selectedValue: Float, onSelected: (Float) -> Unit) {
    // Uses exact float equality. A chip shows as selected only when the caller passes back the
    // same literal it received from onSelected; any other width, such as 0.004, highlights no
    // chip.
    val selected = value == selectedValue
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
            .clickable { onSelected(value) },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * The palette depends on the tool: the highlighter shows its own colors and no thickness row,
 * while the pen shows its colors followed by the S, M and L size chips.
 */
@Composable
private fun ColorAndThicknessPicker(
    tool: AnnotationTool,
    penColor: Color,
    onPenColorSelected: (Color) -> Unit,
    highlightColor: Color,
    onHighlightColorSelected: (Color) -> Unit,
    strokeWidthFraction: Float,
    onStrokeWidthSelected: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    val isHighlighter = tool == AnnotationTool.HIGHLIGHTER
    // The highlighter and the pen each draw from a separate color list. A stored color that is not
    // in the active list leaves every dot unselected.
    val colors = if (isHighlighter) AnnotationColors.highlighterColors else AnnotationColors.penColors
    val currentColor = if (isHighlighter) highlightColor else penColor
    Surface(
        modifier = modifier.shadow(10.dp, RoundedCornerShape(24.dp), clip = false),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each dot calls the callback for the active tool only, so picking a highlighter
                // color never changes the pen color, and picking a pen color never changes the
                // highlighter color.
                for (color in colors) {
                    ColorDot(
                        color = color,
                        selected = color == currentColor,
                        onClick = {
                            if (isHighlighter) onHighlightColorSelected(color) else onPenColorSelected(color)
                        }
                    )
                }
            }
            // Thickness
            if (!isHighlighter) {
                // Only the pen gets thickness chips, so strokeWidthFraction can be changed only
                // while the pen is active.
                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                Spacer(modifier = Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The three fractions are passed back unchanged through onStrokeWidthSelected.
                    // L (0.011) is five times S (0.0022), and M (0.005) is about 2.3 times S.
                    SizeChip("S", 0.0022f, strokeWidthFraction, onStrokeWidthSelected)
                    SizeChip("M", 0.005f, strokeWidthFraction, onStrokeWidthSelected)
                    SizeChip("L", 0.011f, strokeWidthFraction, onStrokeWidthSelected)
                }
            }
        }
    }
}
