/*
 * Draws a PDF viewer's page-position bar, which switches between a compact "Page X of Y" pill and
 * a page-entry dialog. PageIndicator picks the view from showPageInput and passes the caller's
 * state and callbacks straight through. It keeps no state of its own, so the caller must flip
 * showPageInput through onShowPageInput and onCancel. PageIndicatorContent renders the pill and an
 * optional chapters button.
 */
package ui.pdfviewer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu

/**
 * The caller owns all state here; switching views happens only when the caller changes
 * showPageInput.
 */
@Composable
fun PageIndicator(
    currentPage: Int,
    totalPages: Int,
    showPageInput: Boolean,
    pageInputText: String,
    errorMessage: String?,
    hasChapters: Boolean,
    onMenuClick: () -> Unit,
    onPageInputChange: (String) -> Unit,
    onShowPageInput: () -> Unit,
    onCancel: () -> Unit,
    onGo: (Int) -> Unit,
    modifier: Modifier = Modifier
) {

    // Both animated children sit in this one Box, so while the views swap, the outgoing and
    // incoming ones overlap in the same spot.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // The visibility flags are opposites, so only one view is shown once animations settle.
        // Offset -it is the child's full width, so the pill slides in from and out to the left
        // edge. The fade takes 200 ms and the slide 300 ms.
        AnimatedVisibility(
            visible = !showPageInput,
            enter = fadeIn(animationSpec = tween(200)) + slideInHorizontally(animationSpec = tween(300), initialOffsetX = { -it }),
            exit = fadeOut(animationSpec = tween(200)) + slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { -it }),
        ) {
            PageIndicatorContent(
                currentPage = currentPage,
                totalPages = totalPages,
                hasChapters = hasChapters,
                onMenuClick = onMenuClick,
                onShowPageInput = onShowPageInput,
            )
        }
        // This uses the same left-side slide and timings as the pill, so the two views move the
        // same way while swapping.
        AnimatedVisibility(
            visible = showPageInput,
            enter = fadeIn(animationSpec = tween(200)) + slideInHorizontally(animationSpec = tween(300), initialOffsetX = { -it }),
            exit = fadeOut(animationSpec = tween(200)) + slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { -it })

        ) {
            // Arguments are positional, so their order must match PageInputDialog's parameter
            // order; reordering either side would silently swap same-typed values.
            PageInputDialog(
                currentPage,
                totalPages,
                pageInputText,
                errorMessage,
                onPageInputChange,
                onCancel,
                onGo
            )
        }
    }
}


/**
 * The label shows the raw currentPage and totalPages, with no clamping or formatting: page 5 of
 * 120 reads "Page 5 of 120".
 */
@Composable
fun PageIndicatorContent(
    currentPage: Int,
    totalPages: Int,
    hasChapters: Boolean,
    onMenuClick: () -> Unit,
    onShowPageInput: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colors are read from the current MaterialTheme on each composition, so the pill follows
    // theme changes.
    val containerColor = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.99f)
    val contentColor = MaterialTheme.colorScheme.onSurface
    val subtleColor = MaterialTheme.colorScheme.onSurfaceVariant

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The whole 40 dp pill is the tap target for opening the page input, not just the number.
        Box(
            modifier = Modifier
                .height(40.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(containerColor)
                .clickable(onClick = onShowPageInput)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The label is split into three Texts so the current page can stand out at 18 sp in
            // the main content color. The words around it stay 16 sp in the subtler color.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Page ",
                    color = subtleColor,
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 16.sp),
                )
                Text(
                    text = currentPage.toString(),
                    color = contentColor,
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 18.sp),
                )
                Text(
                    text = " of $totalPages",
                    color = subtleColor,
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 16.sp),
                )
            }
        }
        // Without chapters there is no spacer, so the row stays just wide enough for the pill.
        if (hasChapters) {
            // The weighted spacer takes the remaining width, which stretches the row to its
            // available width and pushes the menu button to the far end.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(containerColor)
                    .clickable(onClick = onMenuClick)
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The content description gives screen readers a label, since the icon has no
                // visible text.
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "Open chapters",
                    modifier = Modifier
                        .size(24.dp),
                    tint = contentColor
                )
            }
        }
    }
}
