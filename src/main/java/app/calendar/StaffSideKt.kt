package app.calendar

import icons.iconOf
import icons.painterOf
import resources.AppResources
import com.selvario.hr.HrActions
import com.selvario.hr.HrStatus
import org.koin.compose.koinInject
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import staff.ui.sectionHeader
import staff.ui.staffCard
import staff.ui.staffEmpty
import staff.ui.staffPage

@Composable
private fun rememberMine(store: HrActions, refresh: () -> Unit): HrStatus? {
    val state by store.statusFlow().collectAsStateWithLifecycle()
    // Runs once when this enters composition, so the refreshing flag is set on the first frame and
    // not again on later recompositions.
    LaunchedEffect(Unit) { store.setRefreshing(true) }
    val staffSideOn = state?.staffSideOn
    val serverLinked = state?.serverLinked
    // Refresh once the staff side is on and the user is linked.
    LaunchedEffect(staffSideOn, serverLinked) {
        // State is null until the flow emits, so no refresh runs before then. The check repeats
        // each time either flag changes.
        if (state?.staffSideOn == true && state?.serverLinked == true) refresh()
    }
    return state
}

@Composable
fun NotMine(status: HrStatus?, padding: PaddingValues): Boolean = when {
    status == null -> { Box(Modifier.fillMaxSize()); true }
    !status.staffSideOn || !status.serverLinked -> {
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The switched-off message wins over the not-linked one when both flags are false.
            if (!status.staffSideOn) staffEmpty(
                icon = painterOf(AppResources.DrawableRes.staffIcon),
                title = "Not switched on here",
                message = "Your institute does not use the staff side of the app yet.",
            ) else staffEmpty(
                icon = painterOf(AppResources.DrawableRes.staffIcon),
                title = "You are not in the staff list yet",
                message = "Ask the office to add you as an employee. " +
                    "Your profile, documents and requests show here after that.",
            )
        }
        true
    }
    else -> false
}

/* ═══════════════ 1) My work profile ═══════════════ */

@Composable
fun MyProfileScreen(nav: ScreenCallbacks) {
    val actions: HrActions = koinInject()
    val meState = actions.meFlow().collectAsStateWithLifecycle()
    val team = actions.teamFlow().collectAsStateWithLifecycle()
    val editing = remember { mutableStateOf(false) }
    // Remembered per actions so the same lambda is passed on each recomposition. The trailing Unit
    // makes the lambda () -> Unit whatever the call returns.
    val finishOnboarding = remember(actions) { { actions.finishOnboardingTask(); Unit } }
    val mine = rememberMine(actions, finishOnboarding)
    // Editing ends once onboarding is no longer pending.
    LaunchedEffect(meState.value.onboardingPending) {
        // Only ever clears the flag; turning editing on happens elsewhere.
        if (!meState.value.onboardingPending) editing.value = false
    }
    staffPage(
        title = "My work profile",
        onBack = nav.onBack,
        actions = { MyProfileAvatar(mine, nav, meState) },
        body = { padding -> MyProfileBody(mine, actions, editing, meState, nav, team, padding) },
    )
}

@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    Column {
        sectionHeader(title)
        staffCard(modifier = Modifier.fillMaxWidth(), padding = 14.dp) { content() }
    }
}

/** A tappable link line: icon, title, sub and an optional badge. */
@Composable
private fun LinkLine(
    icon: Painter,
    title: String,
    sub: String,
    badge: String? = null,
    onClick: () -> Unit,
) {
    staffCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, padding = 12.dp) {
        LinkLineContent(title, sub, icon, badge)
    }
}

private val emptyStateIcon = iconOf(AppResources.DrawableRes.staffIcon)
