package app.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.selvario.hr.HrActions
import com.selvario.hr.HrListState
import com.selvario.hr.HrMe
import com.selvario.hr.HrRequest
import com.selvario.hr.HrStatus
import design.AppColors
import design.IconTile
import design.ValueText
import widgets.ListRow

@Composable
fun MyProfileAvatar(status: HrStatus?, callbacks: ScreenCallbacks, meState: State<HrListState<HrMe>>) {
    // The button is hidden when the status is null, when the profile has not loaded yet, or when
    // it is not editable.
    if (status?.profileEditable != true) return
    val me = meState.value.data
    if (!(me?.canEdit ?: false)) return
    IconButton(
        onClick = remember(callbacks) { { callbacks.onNavigate("edit", null) } },
    ) {
        Icon(Icons.Filled.Edit, contentDescription = null)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyProfileBody(
    status: HrStatus?,
    actions: HrActions,
    refreshing: MutableState<Boolean>,
    meState: State<HrListState<HrMe>>,
    callbacks: ScreenCallbacks,
    requestsState: State<HrListState<List<HrRequest>>>,
    padding: PaddingValues,
) {
    // The status notice replaces the whole body while it is shown.
    if (showsStatusNotice(status, padding)) return
    // The spinner shows only while a pull-started refresh is waiting on the profile load, so loads
    // started elsewhere never show it.
    val isRefreshing = refreshing.value && meState.value.isLoading
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = remember(actions) {
            {
                // The flag is set before the loads start so the spinner can appear on the same
                // recomposition in which loading begins.
                refreshing.value = true
                actions.loadMe()
                actions.loadRequests()
            }
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        // If requests have not loaded yet, the header gets a count of zero.
        val requests = requestsState.value.data
        renderTeamHeader(
            meState.value,
            status?.requestsEnabled ?: false,
            requests?.size ?: 0,
            padding,
            remember(callbacks) { { dest: String -> callbacks.onNavigate(dest, null) } },
        )
    }
}

@Composable
fun LinkLineContent(icon: ImageVector, title: String, subtitle: String, trailing: String?) {
    ListRow(
        title,
        subtitle,
        leading = {
            IconTile(icon, MaterialTheme.colorScheme.primary, 38.dp)
        },
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a trailing value, both the text and its gap are dropped, and only the
                // chevron remains.
                if (trailing != null) {
                    ValueText(trailing, AppColors.textSecondary, true)
                    Spacer(Modifier.width(6.dp))
                }
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = AppColors.iconMuted)
            }
        },
    )
}

@Composable
fun SectionContent(content: @Composable () -> Unit) {
    Column {
        content()
    }
}
