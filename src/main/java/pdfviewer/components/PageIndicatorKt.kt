/*
 * Draws the page indicator overlay: a rounded "Page N of M" pill, with a chapter menu button shown
 * only when hasChapters is true, and a page-input view that replaces the pill. No state lives
 * here, because the caller owns showPageInput, the typed text and the error message. Tapping the
 * pill fires onShowPageInput, and the caller is expected to flip showPageInput. The two views then
 * swap through paired animations in one Box.
 */
package pdfviewer.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.themeColors

/**
 * Stateless switcher: showPageInput alone picks which child is visible, and every user action goes
 * straight to the caller's callbacks.
 */
@Composable
internal fun PageIndicator(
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
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The two blocks use opposite visibility, so only one view remains once animations settle.
        // During a switch both are composed, and they overlap at the Box's top-start corner. The
        // -it offset slides a view in from, and out to, its full width left; a 200 px pill starts
        // at x = -200.
        AnimatedVisibility(
            visible = !showPageInput,
            enter = fadeIn(tween(200)) + slideInHorizontally(tween(300)) { -it },
            exit = fadeOut(tween(200)) + slideOutHorizontally(tween(300)) { -it }
        ) {
            PageIndicatorContent(
                currentPage = currentPage,
                totalPages = totalPages,
                hasChapters = hasChapters,
                onMenuClick = onMenuClick,
                onShowPageInput = onShowPageInput
            )
        }

        AnimatedVisibility(
            visible = showPageInput,
            enter = fadeIn(tween(200)) + slideInHorizontally(tween(300)) { -it },
            exit = fadeOut(tween(200)) + slideOutHorizontally(tween(300)) { -it }
        ) {
            // Current page, total pages, input text and error are passed as given; onGo hands back
            // an Int page number.
            PageInputDialog(
                currentPage = currentPage,
                totalPages = totalPages,
                pageInputText = pageInputText,
                errorMessage = errorMessage,
                onPageInputChange = onPageInputChange,
                onCancel = onCancel,
                onGo = onGo
            )
        }
    }
}

/**
 * Row of the page pill and an optional menu button; clicks are only forwarded to onShowPageInput
 * and onMenuClick.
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
    // The Color.copy first argument is alpha, so the theme pill color is drawn at 0.99 opacity.
    val pillBackground = MaterialTheme.themeColors.pillBackground.copy(0.99f)
    val pageNumber = MaterialTheme.themeColors.pageNumber
    val pageText = MaterialTheme.themeColors.pageText

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clip comes before background and clickable, so both the fill and the touch ripple keep
        // the 6 dp rounded shape. Padding comes after clickable, so the whole 40 dp pill, padding
        // included, responds to taps.
        Box(
            modifier = Modifier
                .height(40.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(pillBackground)
                .clickable(onClick = onShowPageInput)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Page ",
                    color = pageText,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp)
                )
                // The number uses a larger 18 sp size and the separate pageNumber color so it
                // stands out between the 16 sp labels.
                Text(
                    text = "$currentPage",
                    color = pageNumber,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 18.sp)
                )
                Text(
                    text = " of $totalPages",
                    color = pageText,
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp)
                )
            }
        }

        // Chapter menu button
        if (hasChapters) {
            // The weighted spacer takes the Row's leftover width and pushes the menu button to the
            // far end. The 12 dp spacedBy gap still applies on both sides of the spacer.
            Spacer(modifier = Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(pillBackground)
                    .clickable(onClick = onMenuClick)
                    .padding(horizontal = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The icon is tinted with the page number color, and its contentDescription labels
                // the button for accessibility services.
                Icon(
                    imageVector = Icons.Default.Menu,
                    contentDescription = "Open chapters",
                    modifier = Modifier.size(24.dp),
                    tint = pageNumber
                )
            }
        }
    }
}
