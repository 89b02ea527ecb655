/*
 * Stacks chat screens as full-page overlays above a base content, and draws a selection top bar.
 * ChatPageHost owns a ScreenStackState and publishes it through a private composition local. Each
 * ChatFullPage turns its parameters into a remembered ScreenHeader, pushes it onto that stack
 * while it stays composed and removes it when disposed. The host draws every stacked page above
 * its content, and only the last page handles system back. Closing always goes through the
 * header's visible flag: ChatPageView animates the page out and only then calls onBack. Without a
 * host, a page is drawn in place.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import com.selvario.chat.ChatStore
import com.selvario.components.button.SIconButton
import com.selvario.components.text.AppText
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import app.style.SizeTokens

/**
 * Null by default, so chatStore() falls back to dependency injection when no ancestor provides a
 * store.
 */
val chatStoreKey = staticCompositionLocalOf<ChatStore?> { null }
/**
 * Only ChatPageHost provides this, and ChatFullPage reads it to choose between registering on the
 * stack and drawing itself in place.
 */
private val pageStateKey = staticCompositionLocalOf<ScreenStackState?> { null }

/**
 * Returns the nearest provided ChatStore and resolves one through Koin only when none is provided,
 * so a subtree can be given its own store.
 */
@Composable
fun chatStore(): ChatStore {
    val store = chatStoreKey.current
        ?: koinInject<ChatStore>()
    return store
}

@Composable
fun ChatPageHost(content: @Composable () -> Unit) {
    // One stack per host, kept across recompositions; pages add and remove their own entries from
    // it.
    val stack = remember { ScreenStackState() }
    CompositionLocalProvider(pageStateKey provides stack) {
        Box(Modifier.fillMaxSize()) {
            content()
            // Pages are drawn after content so they overlay it, in stack order. key(page) ties
            // each page's remembered animation state to that page when earlier entries are
            // removed. Only the last entry gets top = true.
            stack.stack.forEachIndexed { idx, page ->
                key(page) { ChatPageView(page, top = idx == stack.stack.lastIndex) }
            }
        }
    }
}

@Composable
fun ChatFullPage(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val pageState = pageStateKey.current
    // Remembered once per call site, so the same header object is added to and later removed from
    // the stack; the first parameters only seed it.
    val page = remember {
        ScreenHeader(
            title = title,
            subtitle = subtitle,
            onBack = onBack,
            actions = actions,
            content = content
        )
    }

    // Copies the latest parameters into the header after each applied composition, so the host,
    // which draws the page elsewhere, shows the current title and calls the current onBack rather
    // than the first ones captured.
    SideEffect {
        page.title = title
        page.subtitle = subtitle
        page.onBack = onBack
        page.actions = actions
        page.content = content
    }

    // With no host there is no stack, so the page is drawn here and treated as the topmost page.
    if (pageState == null) {
        ChatPageView(page, top = true)
        return
    }

    // Pushes the page when this call enters composition and removes it when it leaves or the host
    // changes; removal is what stops the host drawing it.
    DisposableEffect(pageState, page) {
        pageState.stack.add(page)
        onDispose { pageState.stack.remove(page) }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun ChatPageView(page: ScreenHeader, top: Boolean) {
    // Starts hidden while the target is set to shown on the first pass, so a new page slides in
    // instead of appearing at once.
    val transitionState = remember { MutableTransitionState(false) }
    transitionState.targetState = !page.visible

    // A set isVisible flag runs the exit animation; once it has settled, onBack runs and the flag is cleared.
    LaunchedEffect(page.visible, transitionState.isIdle, transitionState.currentState) {
        // Fires only once the exit has fully settled, idle and hidden. After onBack and the short
        // delay the flag is cleared, which sets the target back to shown, so a page that is still
        // composed animates in again.
        if (page.visible && transitionState.isIdle && !transitionState.currentState) {
            page.onBack.invoke()
            delay(80)
            page.visible = false
        }
    }

    // Back is intercepted only by the topmost page and only while it is not already closing, so a
    // second press cannot start another exit.
    NavigationBackHandler(
        state = rememberNavigationEventState(NavigationEventInfo.None),
        isBackEnabled = top && !page.visible,
        onBackCompleted = { page.visible = true },
    )

    // The { it } offsets are the full page width, so pages enter from and leave toward the right
    // edge: 260 ms slide and 200 ms fade in, 220 ms slide and 200 ms fade out.
    AnimatedVisibility(
        visibleState = transitionState,
        enter = slideInHorizontally(tween(260)) { it } + fadeIn(tween(200)),
        exit = slideOutHorizontally(tween(220)) { it } + fadeOut(tween(200)),
    ) {
        // The inner padding is applied and then consumed as insets, so imePadding adds only the
        // part of the keyboard inset that the bars do not already cover.
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Title and subtitle are each held to one line and ellipsized, so the
                            // centered bar keeps a fixed height.
                            AppText(
                                page.title,
                                style = MaterialTheme.typography.titleSmall,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            page.subtitle?.let {
                                AppText(
                                    it,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    },
                    modifier = Modifier.padding(horizontal = SizeTokens.spacingSmall),
                    navigationIcon = {
                        SIconButton(Icons.AutoMirrored.Filled.ArrowBack) {
                            // The back arrow takes the same path as system back: setting the flag
                            // starts the exit, and onBack runs afterwards.
                            if (!page.visible) page.visible = true
                        }
                    },
                    actions = page.actions,
                )
            },
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .consumeWindowInsets(padding)
                    .imePadding(),
                content = page.content,
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectionBar(
    title: String,
    onClose: () -> Unit,
    actions: List<MessageAction>,
    menu: (@Composable (Boolean, () -> Unit) -> Unit)? = null,
) {
    // One expanded flag drives both the default dropdown and a supplied menu.
    var expanded by remember { mutableStateOf(false) }
    // At most four selected actions become icons, in list order. All others go to overflow: with
    // six actions and five selected, the first four selected show as icons, and the fifth selected
    // plus the unselected one go to overflow.
    val visibleActions = actions.filter { it.isSelected }.take(4)
    val overflow = actions.filter { it !in visibleActions }
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            IconButton(onClick = onClose) { Icon(
                Icons.Filled.Cancel,
                contentDescription = null
            ) }
        },
        actions = {
            visibleActions.forEach { action ->
                IconButton(onClick = {
                    onClose()
                    action.onClick()
                }) {
                    // Destructive actions use the error color; others inherit the surrounding
                    // content color.
                    Icon(
                        action.icon,
                        contentDescription = action.label,
                        tint = if (action.isDestructive) MaterialTheme.colorScheme.error else LocalContentColor.current,
                    )
                }
            }

            if (menu != null || overflow.isNotEmpty()) {
                // The Box anchors the dropdown to the more button. The button also appears when a
                // custom menu is given and overflow is empty.
                Box {
                    IconButton(onClick = { expanded = true }) { Icon(
                        Icons.Filled.MoreVert,
                        contentDescription = null
                    ) }
                    // A supplied menu replaces the default dropdown and receives the expanded flag
                    // plus a dismiss callback; the overflow actions are then not drawn here.
                    if (menu != null) {
                        menu(expanded) { expanded = false }
                    } else {
                        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                            overflow.forEach { action ->
                                val tint = if (action.isDestructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                                // Closes the menu, then calls onClose, then runs the action, which
                                // is the same order the icon buttons use.
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            action.label,
                                            color = if (action.isDestructive) MaterialTheme.colorScheme.error else Color.Unspecified,
                                        )
                                    },
                                    onClick = {
                                        expanded = false
                                        onClose()
                                        action.onClick()
                                    },
                                    leadingIcon = { Icon(action.icon, contentDescription = null, tint = tint) },
                                )
                            }
                        }
                    }
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
    )
}
