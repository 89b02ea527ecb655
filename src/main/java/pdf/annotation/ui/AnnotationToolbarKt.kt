/*
 * Draws a floating annotation toolbar in Compose and turns taps into callbacks. The parent owns
 * the tool, colours, stroke width and undo/redo flags and passes them back in. AnnotationToolbar
 * itself holds only three UI flags: colour panel, overflow menu and clear-confirm dialog. It
 * builds the pill row from the private button helpers and stacks ColorAndThicknessPicker above it
 * while the pen or highlighter is active. Tool changes leave through onToolSelected and come back
 * as the new tool argument, so every comparison uses the value of the current composition, and two
 * keyed effects close the colour panel: one after drawing stops, one when the tool has no colours.
 */
package pdf.annotation.ui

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
import androidx.compose.material.icons.automirrored.filled.Redo
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.TextFields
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import pdf.annotation.model.AnnotationTool
import pdf.annotation.model.ToolPalette

// The shape of the floating pill bar.
private val pillShape = RoundedCornerShape(50)

/**
 * The annotation toolbar: a floating pill bar — deselect, then a
 * Pen / Highlighter / Eraser group (plus Text while that tool is active),
 * a divider and a "more" menu with undo, redo, the text tool and clear-all —
 * with the colour-and-thickness panel shown above it.
 *
 * [tool] is the active tool; [onToolSelected] / [onDeselectAll] report tool
 * changes and deselection. Tapping the active pen or highlighter again
 * toggles its colour panel. [drawGestureSignal] changes as the user draws so
 * the colour panel can close itself three seconds after the last change.
 * Clear-all asks for confirmation before calling [onClearAll].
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
    modifier: Modifier = Modifier,
) {
    // Plain remember state: these flags live only while the toolbar stays in composition and start
    // closed whenever it re-enters. None of them is reported to the parent.
    var colorPanelOpen by remember { mutableStateOf(false) }
    // Drives the overflow DropdownMenu; every menu item sets it back to false before running its
    // action.
    var morePanelOpen by remember { mutableStateOf(false) }
    // Set from the Clear all menu item. While true, the AlertDialog below is composed, and only
    // its Clear button calls onClearAll.
    var clearConfirmOpen by remember { mutableStateOf(false) }

    // Re-selecting the active tool toggles the colour panel; picking another
    // tool switches to it and closes the panel.
    fun selectTool(target: AnnotationTool) {
        // Compares against the tool passed in. onToolSelected only asks the parent to change it,
        // so the new tool shows up here once the parent recomposes with it.
        if (tool == target) {
            colorPanelOpen = !colorPanelOpen
        } else {
            onToolSelected(target)
            // Closed on a switch so the panel never opens onto the new tool's palette unasked; a
            // second tap on the new tool opens it.
            colorPanelOpen = false
        }
    }

    // Auto-close: each new draw signal restarts a three-second timer; the
    // colour panel disappears once it expires.
    LaunchedEffect(drawGestureSignal) {
        // The default 0 never starts a timer. Because the effect is keyed on the value, a new
        // value cancels the pending delay and starts over. A repeated value does not restart it,
        // and neither does opening the panel by tap, so a timer already running can close a panel
        // opened in the meantime.
        if (drawGestureSignal > 0) {
            delay(3_000)
            colorPanelOpen = false
        }
    }

    // Switching to a tool without colours or deselecting closes the colour panel.
    LaunchedEffect(tool) {
        // Also covers tool changes made outside this toolbar, such as the parent setting TEXT or
        // NONE. Keyed on tool, it runs after the composition that first shows the new tool.
        if (tool != AnnotationTool.PEN && tool != AnnotationTool.HIGHLIGHTER) {
            colorPanelOpen = false
        }
    }

    Column(
        modifier = modifier.wrapContentWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tool check hides the panel in the same frame the tool changes, before the effect
        // above resets colorPanelOpen. Without it, the eraser or text tool would briefly get the
        // pen palette, since the picker treats every non-highlighter tool as the pen.
        AnimatedVisibility(
            visible = colorPanelOpen &&
                (tool == AnnotationTool.PEN || tool == AnnotationTool.HIGHLIGHTER),
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // The picker decides the palette and whether width chips appear from tool. The bottom
            // padding leaves a 10dp gap above the pill.
            ColorAndThicknessPicker(
                tool = tool,
                penColor = penColor,
                onPenColorSelected = onPenColorSelected,
                highlightColor = highlightColor,
                onHighlightColorSelected = onHighlightColorSelected,
                strokeWidthFraction = strokeWidthFraction,
                onStrokeWidthSelected = onStrokeWidthSelected,
                modifier = Modifier.padding(bottom = 10.dp),
            )
        }

        // The shadow comes first with clip = false so the 14dp shadow falls outside the pill, and
        // then clip keeps the content inside it. pillShape uses 50 percent corners: with 44dp
        // buttons plus 8dp padding top and bottom, the 60dp-high bar gets 30dp-radius ends.
        Surface(
            modifier = Modifier
                .shadow(14.dp, pillShape, clip = false)
                .clip(pillShape),
            color = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Disabled while tool is NONE: clickable ignores taps and the icon dims to 28
                // percent alpha. Besides asking the parent to deselect, it closes the colour panel
                // at once rather than waiting for the tool effect.
                PillIconButton(
                    icon = Icons.Default.Close,
                    contentDescription = "Deselect tool",
                    enabled = tool != AnnotationTool.NONE,
                    onClick = {
                        onDeselectAll()
                        colorPanelOpen = false
                    },
                )

                PillDivider()

                // The dot shows the current pen colour even when the pen is not selected, so the
                // chosen colour is visible before switching.
                ToolPillButton(
                    contentDescription = "Pen",
                    dotColor = penColor,
                    selected = tool == AnnotationTool.PEN,
                    onClick = { selectTool(AnnotationTool.PEN) },
                    icon = { tint ->
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = tint,
                        )
                    },
                )
                ToolPillButton(
                    contentDescription = "Highlighter",
                    dotColor = highlightColor,
                    selected = tool == AnnotationTool.HIGHLIGHTER,
                    onClick = { selectTool(AnnotationTool.HIGHLIGHTER) },
                    icon = { tint -> HighlighterIcon(tint) },
                )
                // Unlike pen and highlighter, the eraser has no panel to toggle. Tapping it while
                // active asks for NONE instead, and an open colour panel is closed either way.
                ToolPillButton(
                    contentDescription = "Eraser",
                    dotColor = null,
                    selected = tool == AnnotationTool.ERASER,
                    onClick = {
                        colorPanelOpen = false
                        onToolSelected(
                            if (tool == AnnotationTool.ERASER) AnnotationTool.NONE else AnnotationTool.ERASER,
                        )
                    },
                    icon = { tint -> EraserIcon(tint) },
                )
                // This also requires showTextTool, so a TEXT tool passed in with the feature off
                // gets no pill button. Deselection goes through onDeselectAll, not
                // onToolSelected(NONE).
                if (showTextTool && tool == AnnotationTool.TEXT) {
                    // Shown only while the text tool is active; tapping it deselects.
                    ToolPillButton(
                        contentDescription = "Text",
                        dotColor = null,
                        selected = true,
                        onClick = { onDeselectAll() },
                        icon = { tint ->
                            Icon(
                                imageVector = Icons.Default.TextFields,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = tint,
                            )
                        },
                    )
                }

                PillDivider()

                // The Box anchors the DropdownMenu to the More button, so the menu opens at the
                // button rather than at the pill's start.
                Box {
                    PillIconButton(
                        icon = Icons.Default.MoreVert,
                        contentDescription = "More",
                        enabled = true,
                        onClick = { morePanelOpen = true },
                    )

                    DropdownMenu(
                        expanded = morePanelOpen,
                        onDismissRequest = { morePanelOpen = false },
                    ) {
                        // Each item closes the menu before running its callback. Disabled items,
                        // here when canUndo is false, ignore taps.
                        DropdownMenuItem(
                            text = { Text("Undo") },
                            onClick = {
                                morePanelOpen = false
                                onUndo()
                            },
                            leadingIcon = { Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = null) },
                            enabled = canUndo,
                        )
                        DropdownMenuItem(
                            text = { Text("Redo") },
                            onClick = {
                                morePanelOpen = false
                                onRedo()
                            },
                            leadingIcon = { Icon(Icons.AutoMirrored.Filled.Redo, contentDescription = null) },
                            enabled = canRedo,
                        )
                        // The null check lets Kotlin smart-cast the parameter for the call below.
                        // With showTextTool true but no callback, the item is left out.
                        if (showTextTool && onTextToolSelected != null) {
                            DropdownMenuItem(
                                text = { Text("Text") },
                                onClick = {
                                    morePanelOpen = false
                                    onTextToolSelected()
                                },
                                leadingIcon = { Icon(Icons.Default.TextFields, contentDescription = null) },
                            )
                        }
                        HorizontalDivider()
                        // This item removes nothing itself: it swaps the menu for the confirmation
                        // dialog.
                        DropdownMenuItem(
                            text = { Text("Clear all") },
                            onClick = {
                                morePanelOpen = false
                                clearConfirmOpen = true
                            },
                            leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) },
                        )
                    }
                }
            }
        }
    }

    // Composed outside the Column; AlertDialog shows in its own window, so its place in the tree
    // does not affect layout. Tapping outside or pressing back dismisses it like Cancel, without
    // calling onClearAll.
    if (clearConfirmOpen) {
        AlertDialog(
            onDismissRequest = { clearConfirmOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        clearConfirmOpen = false
                        onClearAll()
                    },
                ) {
                    Text("Clear")
                }
            },
            dismissButton = {
                TextButton(onClick = { clearConfirmOpen = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Clear all annotations?") },
            text = { Text("All annotations on this document will be removed.") },
        )
    }
}

/** A circular icon button in the pill row. */
@Composable
private fun PillIconButton(
    icon: ImageVector,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Disabled buttons keep their space and only fade, using onSurface at 0.28 alpha.
    val tint = if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.28f)
    }
    // The 44dp circle gives a larger touch target than the 20dp icon, and clip before clickable
    // keeps the press ripple round.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            tint = tint,
        )
    }
}

/**
 * A circular tool button in the pill row: [icon] is drawn in the accent
 * colour on a tinted fill when selected, and [dotColor], when given, shows
 * as a small dot in the bottom-end corner.
 */
@Composable
private fun ToolPillButton(
    contentDescription: String,
    dotColor: Color?,
    selected: Boolean,
    onClick: () -> Unit,
    icon: @Composable (Color) -> Unit,
) {
    // The same tint is handed to the icon lambda, so custom glyphs such as HighlighterIcon follow
    // the selection state.
    val tint = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    // Clip comes before background and clickable, so the 14 percent primary fill and the ripple
    // both stay inside the circle.
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The dot is composed after the icon, so it draws on top of it.
        icon(tint)
        if (dotColor != null) {
            // A 9dp dot inset 4dp from the bottom-end corner. The 1dp surface-coloured border sets
            // it apart from the icon or the selected fill.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .size(9.dp)
                    .clip(CircleShape)
                    .background(dotColor)
                    .border(1.dp, MaterialTheme.colorScheme.surface, CircleShape),
            )
        }
    }
}

/** The vertical divider separating the pill bar's groups. */
@Composable
private fun PillDivider() {
    // A 1dp by 24dp line with 2dp padding on each side takes 5dp of width, plus the row's 2dp
    // spacing on either side.
    Box(
        modifier = Modifier
            .padding(horizontal = 2.dp)
            .width(1.dp)
            .height(24.dp)
            .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)),
    )
}

/**
 * The eraser tool's vector glyph: a tilted rounded outline with its lower
 * half filled, drawn in [tint].
 */
@Composable
private fun EraserIcon(
    tint: Color,
    modifier: Modifier = Modifier,
) {
    // The icon is fixed at 20dp, and every length below is a fraction of that canvas.
    Canvas(modifier = modifier.size(20.dp)) {
        // Negative degrees turn the drawing counter-clockwise about the centre, after the body has
        // been centred.
        rotate(degrees = -25f, pivot = center) {
            // On the 20dp canvas the body is 16.4 by 9.2dp, at 1.8dp from the left and 5.4dp from
            // the top. The fill starts 0.52 of the height down (4.78dp) and is 0.48 tall (4.42dp),
            // so it ends exactly on the outline's bottom edge.
            val bodyWidth = size.width * 0.82f
            val bodyHeight = size.height * 0.46f
            val left = (size.width - bodyWidth) / 2f
            val top = (size.height - bodyHeight) / 2f
            // Eraser body outline.
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top),
                size = Size(bodyWidth, bodyHeight),
                cornerRadius = CornerRadius(bodyHeight * 0.3f, bodyHeight * 0.3f),
                style = Stroke(width = 1.7.dp.toPx()),
            )
            // Filled lower part.
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top + bodyHeight * 0.52f),
                size = Size(bodyWidth, bodyHeight * 0.48f),
                cornerRadius = CornerRadius(bodyHeight * 0.22f, bodyHeight * 0.22f),
            )
        }
    }
}

/**
 * The highlighter tool's vector glyph — a diagonal marker body outline with
 * a filled triangular tip, drawn in [tint].
 */
@Composable
private fun HighlighterIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier.size(20.dp)) {
        // Rotating 45 degrees clockwise about the centre tilts the upright marker so its tip
        // points to the lower left.
        rotate(degrees = 45f, pivot = center) {
            // On the 20dp canvas: the body is 6.4dp wide at 6.8dp from the left. The total height
            // is 18dp starting 1dp from the top, of which 10.8dp is body, and the tip fills the
            // remaining 7.2dp.
            val bodyWidth = size.width * 0.32f
            val totalHeight = size.height * 0.9f
            val left = (size.width - bodyWidth) / 2f
            val top = (size.height - totalHeight) / 2f
            val bodyHeight = totalHeight * 0.6f
            // Highlighter body.
            drawRoundRect(
                color = tint,
                topLeft = Offset(left, top),
                size = Size(bodyWidth, bodyHeight),
                cornerRadius = CornerRadius(2.5.dp.toPx(), 2.5.dp.toPx()),
                style = Stroke(width = 1.6.dp.toPx()),
            )
            // Tip below the body.
            val tipTop = top + bodyHeight
            // A triangle spanning the body's full width at its bottom edge and meeting in a point
            // on the centre line at the bottom of the total height.
            val path = Path().apply {
                moveTo(left, tipTop)
                lineTo(left + bodyWidth, tipTop)
                lineTo(left + bodyWidth / 2f, top + totalHeight)
                close()
            }
            // Drawn with the default fill style, unlike the stroked body outline.
            drawPath(
                path = path,
                color = tint,
            )
        }
    }
}

/**
 * The colour-and-thickness panel for the pen / highlighter: a row of colour
 * swatches and, for the pen only, a row of S / M / L width chips.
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
    modifier: Modifier = Modifier,
) {
    // isHighlighter picks both the palette and which colour counts as selected; any other tool
    // uses the pen palette and penColor.
    val isHighlighter = tool == AnnotationTool.HIGHLIGHTER
    val colors = if (isHighlighter) ToolPalette.highlighterColors() else ToolPalette.penColors()
    val selected = if (isHighlighter) highlightColor else penColor

    Surface(
        modifier = modifier.shadow(10.dp, RoundedCornerShape(24.dp), clip = false),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Selection compares Color values exactly, so a current colour not in the palette
                // leaves every dot unringed.
                colors.forEach { color ->
                    ColorDot(
                        color = color,
                        selected = color == selected,
                        onClick = {
                            if (isHighlighter) {
                                onHighlightColorSelected(color)
                            } else {
                                onPenColorSelected(color)
                            }
                        },
                    )
                }
            }
            // Only the pen gets width chips; strokeWidthFraction has no effect on the highlighter
            // panel.
            if (!isHighlighter) {
                Spacer(modifier = Modifier.height(12.dp))
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The three line-width fractions offered for the pen.
                    SizeChip("S", 0.0022f, strokeWidthFraction, onStrokeWidthSelected)
                    // M is about 2.3 times S and L about 2.2 times M. Because SizeChip compares
                    // floats exactly, a chip is highlighted only when the parent holds one of
                    // these three constants.
                    SizeChip("M", 0.0050f, strokeWidthFraction, onStrokeWidthSelected)
                    SizeChip("L", 0.0110f, strokeWidthFraction, onStrokeWidthSelected)
                }
            }
        }
    }
}

/** A tappable palette dot, ringed when selected. */
@Composable
private fun ColorDot(
    color: Color,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected dots get a thicker primary ring, 2.5dp, against 1dp in outlineVariant.
    val ringWidth: Dp = if (selected) 2.5.dp else 1.dp
    val ring = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outlineVariant
    }
    // The border draws over the background inside the clipped circle, so the ring eats into the
    // 34dp swatch rather than enlarging it.
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .background(color)
            .border(ringWidth, ring, CircleShape)
            .clickable(onClick = onClick),
    )
}

/** A tappable "S" / "M" / "L" width chip, highlighted when selected. */
@Composable
private fun SizeChip(
    label: String,
    value: Float,
    selectedValue: Float,
    onSelected: (Float) -> Unit,
) {
    // Exact float equality: 0.005f from the parent matches M, while a computed value slightly off
    // it would select no chip.
    val isSelected = value == selectedValue
    val bg = if (isSelected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    // A click reports the chip's own constant, so the parent stores exactly the value the next
    // comparison expects.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable { onSelected(value) },
        contentAlignment = Alignment.Center,
    ) {
        // The label colour flips with the fill, onPrimary on primary and onSurfaceVariant on
        // surfaceVariant, so the text keeps contrast.
        Text(
            text = label,
            color = if (isSelected) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
