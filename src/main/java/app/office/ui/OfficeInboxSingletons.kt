/*
 * Holds composable lambdas as fields of an object, so each use gets the same lambda instance
 * rather than a new one per recomposition. Each lambda calls exactly one private composable: a 16
 * dp sign, a centered small progress spinner for lazy list items, and a one-line offline banner
 * for animated visibility content.
 */
package app.office.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.progress.CircularProgressIndicator
import app.theme.Dimens
import staff.ui.StaffInk
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff

internal object OfficeInboxSingletons {

    /**
     * Plain composable slot with no receiver, usable wherever a content parameter takes no scope.
     */
    val spacerLambda:
        @Composable
        () -> Unit = { SpacerContent() }


    @Composable
    private fun SpacerContent() {
        WhatsAppSign(
            height = 16.dp
        )
    }

    /**
     * LazyItemScope receiver lets it serve as a lazy list item body; the receiver is not used.
     */
    val boxLambda:
        @Composable
        LazyItemScope.() -> Unit = { EmptyBoxContent() }


    @Composable
    private fun EmptyBoxContent() {
        // Full width with 16 dp padding on all sides, so the 24 dp spinner sits centered in a row
        // 56 dp tall (16 + 24 + 16).
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
        }
    }

    /**
     * AnimatedVisibilityScope receiver lets it be AnimatedVisibility content; the scope itself is
     * unused.
     */
    val noConnectionLambda:
        @Composable
        AnimatedVisibilityScope.() -> Unit = { NoConnectionBanner() }


    @Composable
    private fun NoConnectionBanner() {
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface.copy(0.06f))
                .padding(horizontal = Dimens.dimen1, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = StaffInk.soft
            )
            Spacer(Modifier.width(8.dp))
            // One line with ellipsis keeps the banner a fixed height when the text is too wide.
            Text(
                text = "No connection: showing what is saved",
                color = StaffInk.soft,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
