/*
 * Shows the user's notifications from NotificationsViewModel's state and, over them, the detail
 * sheet of the one that is opened. The screen collects the view model's single state flow and
 * picks one of four bodies: a spinner, an error text, an empty text or the list. Rows near the end
 * of the list ask the view model for the next page. A row tap calls viewModel.open, which fills
 * state.opened; while that is non-null the sheet is composed, and its action passes the loaded
 * target to onOpenTarget before closing the sheet.
 */
package app.home.notifications

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.format.formatNotificationTime
import app.progress.LoadingIndicator
import com.selvario.components.text.AppText
import com.selvario.models.NotificationTarget
import org.koin.compose.viewmodel.koinViewModel
import platform.NotificationRouter

/**
 * The notifications tab: the user's notifications, newest first, unread ones marked; a tap opens
 * its detail sheet (NotificationDetailSheet), whose action hands the target to the app's
 * notification router, which opens its screen.
 */
@Composable
fun NotificationsScreen(
    onOpenTarget: (NotificationTarget) -> Unit = NotificationRouter::open,
    viewModel: NotificationsViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so no new state is drawn while the
    // screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    Box(Modifier.fillMaxSize()) {
        when {
            // The spinner replaces the list only when nothing is loaded yet; a refresh over
            // existing rows keeps the list on screen.
            state.isLoading && state.items.isEmpty() ->
                LoadingIndicator(Modifier.align(Alignment.Center))
            // An error takes the whole screen only when there are no rows; a failed later page
            // leaves the list as it is and shows no error text.
            state.error != null && state.items.isEmpty() ->
                AppText(state.error.orEmpty(), Modifier.align(Alignment.Center).padding(24.dp), color = MaterialTheme.colorScheme.error)
            // Reached only after loading finished with no error and no items.
            state.items.isEmpty() ->
                AppText("No notifications yet.", Modifier.align(Alignment.Center).padding(24.dp))
            else -> LazyColumn(Modifier.fillMaxSize().testTag("notifications_list")) {
                // Rows are keyed by notification id, so appended pages keep the state of rows
                // already shown; ids must be unique across pages or LazyColumn throws.
                itemsIndexed(state.items, key = { _, n -> n.id }) { index, notification ->
                    if (index >= state.items.size - 3) LaunchedEffect(state.items.size) { viewModel.loadMore() }
                    Row(
                        Modifier.fillMaxWidth().clickable { viewModel.open(notification) }
                            .padding(horizontal = 16.dp, vertical = 12.dp).testTag("notification_${notification.id}"),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // An 8dp dot in the primary colour marks an unread row; read rows draw it
                        // in the surface colour.
                        Box(
                            Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape)
                                .background(if (notification.isRead) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.primary),
                        )
                        Column(Modifier.weight(1f)) {
                            // Unread titles are bold, matching the dot.
                            AppText(
                                notification.title.orEmpty(),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold,
                            )
                            // Long messages are cut to two lines with an ellipsis; the sheet shows
                            // the full text.
                            AppText(notification.message.orEmpty(), maxLines = 2, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall)
                            AppText(formatNotificationTime(notification.time), style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // A divider follows every row, the last one included.
                    HorizontalDivider()
                }
            }
        }
    }
    // Drawn outside the Box so it lies over whichever body is showing. The action opens the target
    // only if the loaded notification has one, and both the action and dismiss clear opened
    // through close.
    state.opened?.let { opened ->
        NotificationDetailSheet(
            state = opened,
            onAction = {
                opened.data?.target?.let(onOpenTarget)
                viewModel.close()
            },
            onDismiss = viewModel::close,
        )
    }
}
