/*
 * Renders a paged leaderboard in Jetpack Compose. LeaderboardScreen collects the view model's UI
 * state and derives loading, error, empty and has-items flags from its paging state. It passes
 * those flags to renderContent, which picks one view. When entries exist, a lazy grid shows a
 * header, a three-place podium, the current user's card, the remaining entries as rows, and a
 * loader while more pages remain. A snapshotFlow over the grid layout calls loadMore as the user
 * nears the end, while the Retry buttons and the error dialog call retry.
 */
package app.leaderboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.AppButton
import com.selvario.components.image.ImageView
import com.selvario.components.text.AppText
import com.selvario.models.CursorPagingState
import com.selvario.models.LeaderboardEntry
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.compose.viewmodel.koinViewModel

private val goldColor = Color(0xFFFFD700)
private val silverColor = Color(0xFFB0BEC5)
private val bronzeColor = Color(0xFFCD7F32)

/**
 * Ranks 1, 2 and 3 get the medal colors, and every other rank, including null, gets null. Callers
 * treat null as "no medal" and fall back to the theme primary color or a plain rank number.
 */
private fun rankColor(rank: Int?) = when (rank) {
    1 -> goldColor
    2 -> silverColor
    3 -> bronzeColor
    else -> null
}

/**
 * The view model defaults to one resolved through Koin, and goSystemBack is handed straight to the
 * app bar.
 */
@Composable
fun LeaderboardScreen(
    viewModel: LeaderboardViewModel = koinViewModel(),
    goSystemBack: () -> Unit,
) {
    // Collection follows the lifecycle, so updates arrive only while the screen is at least
    // started. The State object is passed down whole, so grid items read its current value when
    // they compose.
    val uiState = viewModel.uiState().collectAsStateWithLifecycle()
    val listState = rememberLazyGridState()
    val pagState = uiState.value.pagingState
    // These flags depend only on loaded, failed and whether entries is empty. With an empty list
    // at least one of the first three is true, and isLoading and isError can both be true, so
    // renderContent's branch order decides which view wins. With any entries, only hasItems is
    // true.
    val isLoading = pagState.loaded && pagState.entries.isEmpty()
    val isError = pagState.failed && pagState.entries.isEmpty()
    val isEmpty = !pagState.loaded && !pagState.failed && pagState.entries.isEmpty()
    val hasItems = pagState.entries.isNotEmpty()

    // Request the next page once the last visible item is within four of the end
    LaunchedEffect(listState) {
        // The flow emits when the near-end flag or the item count changes, so loadMore runs when
        // the flag flips to true and again whenever a page arrives while the user is still within
        // four items of the end.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val total = layoutInfo.totalItemsCount
            // Before anything is laid out, total is 0 and lastVisible falls back to 0, so 0 >= -4
            // makes nearEnd true and loadMore runs once at launch. With total 20 and last visible
            // index 16, 16 >= 16 is also true.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            (lastVisible >= total - 4) to total
        }.distinctUntilChanged()
            .collect { (nearEnd, _) -> if (nearEnd) viewModel.loadMore() }
    }

    // Only the top bar slot is used, and the title falls back to "Leaderboard" when the view model
    // returns null.
    Scaffold(
        topBar = {
            AppBar(
                text = viewModel.title() ?: "Leaderboard",
                goSystemBack = goSystemBack
            )
        }
    ) { padding ->
        renderContent(
            isLoading = isLoading,
            isError = isError,
            state = pagState,
            viewModel = viewModel,
            isEmpty = isEmpty,
            hasItems = hasItems,
            listState = listState,
            uiState = uiState,
            padding = padding
        )
    }
}

/**
 * Shows the participant count only when totalStudents is non-null. Otherwise the row stays empty
 * but keeps its 8dp vertical padding.
 */
@Composable
private fun LeaderboardHeader(
    totalStudents: Int?,
    cached: Boolean?,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        totalStudents?.let {
            AppText(
                text = "$it participants",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
    }
}

@Composable
private fun PodiumRow(
    first: LeaderboardEntry?,
    second: LeaderboardEntry?,
    third: LeaderboardEntry?,
    modifier: Modifier = Modifier
) {
    // Bottom alignment lets pillars of different heights rise from a shared baseline.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Emitting second, first, third puts first place in the middle. Equal weights give each
        // pillar a third of the width, and the heights 108, 80 and 64dp make first place the
        // tallest.
        PodiumPillar(second, 2, 80.dp, Modifier.weight(1f))
        PodiumPillar(first, 1, 108.dp, Modifier.weight(1f))
        PodiumPillar(third, 3, 64.dp, Modifier.weight(1f))
    }
}

/**
 * A null entry still draws a full pillar, showing "-" for the text, "0%" and the avatar
 * placeholder.
 */
@Composable
private fun PodiumPillar(
    entry: LeaderboardEntry?,
    rank: Int,
    pillarHeight: androidx.compose.ui.unit.Dp,
    modifier: Modifier = Modifier
) {
    // rankColor covers ranks 1 to 3, so the primary-color fallback only applies if another rank is
    // passed in.
    val color = rankColor(rank) ?: MaterialTheme.colorScheme.primary
    val pillarShape = remember { RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AvatarView(
            entry?.e(),
            entry?.d(),
            if (rank == 1) 56.dp else 44.dp,
            color
        )
        AppText(
            text = entry?.d() ?: "-",
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = if (rank == 1) 13.sp else 11.sp,
                fontWeight = FontWeight.Medium
            ),
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // toInt truncates toward zero, so 87.9 shows as "87%" and a null value shows as "0%".
        AppText(
            text = "${(entry?.f() ?: 0.0).toInt()}%",
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = if (rank == 1) 14.sp else 12.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = color
        )
        // The gradient fades from 35% to 15% alpha of the medal color from top to bottom. The
        // shape rounds only the top corners, so the pillar sits flat on the shared baseline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(pillarHeight)
                .background(
                    Brush.verticalGradient(listOf(color.copy(alpha = 0.35f), color.copy(alpha = 0.15f))),
                    shape = pillarShape
                ),
            contentAlignment = Alignment.Center
        ) {
            AppText(
                text = "#$rank",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = color
            )
        }
    }
}

/**
 * Highlighted card for the myRank entry, drawn in the theme primary color rather than a medal
 * color.
 */
@Composable
private fun MyRankCard(
    entry: LeaderboardEntry,
    modifier: Modifier = Modifier
) {
    val accent = MaterialTheme.colorScheme.primary
    val cardShape = remember { RoundedCornerShape(14.dp) }
    // Clipping before the background keeps the gradient inside the rounded corners. The accent bar
    // and the Row are drawn in order, so the Row's content sits above the bar.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        accent.copy(alpha = 0.18f),
                        accent.copy(alpha = 0.06f)
                    )
                )
            )
    ) {
        // Accent bar along the leading edge of the card
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(4.dp)
                .fillMaxHeight()
                .background(accent, RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp))
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(accent.copy(alpha = 0.15f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = "#${entry.a() ?: "-"}",
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    color = accent
                )
            }
            AvatarView(entry.e(), entry.d(), 40.dp, accent)
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Your Rank",
                    style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.5.sp),
                    color = accent.copy(alpha = 0.7f)
                )
                AppText(
                    text = entry.d() ?: "",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                AppText(
                    text = "${(entry.f() ?: 0.0).toInt()}%",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = accent
                )
                // The duration line appears only when g() is non-null. formatDuration turns 125,
                // for example, into "2m 5s".
                entry.g()?.let { duration ->
                    AppText(
                        text = formatDuration(duration),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}

/**
 * One list row with a thin divider beneath it. The modifier applies only to the Row, so the
 * background highlight for isMe does not extend under the divider.
 */
@Composable
private fun LeaderboardRow(
    entry: LeaderboardEntry,
    isMe: Boolean,
    modifier: Modifier = Modifier,
) {
    val rank = entry.a()
    // When a() is 1, 2 or 3, the row shows a tinted trophy instead of the number, and the
    // percentage takes the same medal color.
    val rankIndicator = rankColor(rank)
    val accent = MaterialTheme.colorScheme.primary
    Row(
        modifier = modifier
            .background(if (isMe) accent.copy(alpha = 0.06f) else Color.Transparent)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.width(32.dp),
            contentAlignment = Alignment.Center
        ) {
            if (rankIndicator != null) {
                AppIcon(
                    imageVector = Icons.Default.EmojiEvents,
                    modifier = Modifier.size(20.dp),
                    tint = rankIndicator
                )
            } else {
                AppText(
                    text = rank?.toString() ?: "-",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = if (isMe) accent else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
                )
            }
        }
        AvatarView(
            avatar = entry.e(),
            name = entry.d(),
            size = 36.dp,
            borderColor = if (isMe) accent else null
        )
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = entry.d() ?: "",
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (isMe) FontWeight.SemiBold else FontWeight.Normal
                ),
                color = if (isMe) accent else MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            entry.g()?.let { duration ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(
                        imageVector = Icons.Default.Timer,
                        modifier = Modifier.size(11.dp),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                    )
                    AppText(
                        text = formatDuration(duration),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                    )
                }
            }
        }
        // Kotlin reads this as rankIndicator ?: (if ...), so the medal color comes first, then the
        // accent for the current user, then the normal surface color.
        AppText(
            text = "${(entry.f() ?: 0.0).toInt()}%",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            color = rankIndicator ?: if (isMe) accent else MaterialTheme.colorScheme.onSurface
        )
    }
    // The divider is emitted after the Row inside the same grid item, so it scrolls with that row.
    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
}

@Composable
private fun AvatarView(
    avatar: String?,
    name: String?,
    size: androidx.compose.ui.unit.Dp,
    borderColor: Color?,
    modifier: Modifier = Modifier
) {
    // A border color draws a tinted ring around the avatar
    val avatarModifier = if (borderColor != null) {
        // The background is drawn before the 2dp padding, so the tinted circle fills the full size
        // while the image or placeholder is inset, leaving a visible 2dp ring.
        modifier
            .size(size)
            .background(borderColor.copy(alpha = 0.25f), CircleShape)
            .padding(2.dp)
    } else {
        modifier.size(size)
    }
    Box(
        modifier = avatarModifier,
        contentAlignment = Alignment.Center
    ) {
        // Both null and empty avatar values fall back to the placeholder circle.
        if (!avatar.isNullOrEmpty()) {
            ImageView(
                data = avatar,
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The label is the first character of name, uppercased, so "zed" gives "Z". A null
                // or empty name gives "", which shows the person icon at half the avatar size
                // instead.
                val label = name?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
                if (label.isNotEmpty()) {
                    AppText(
                        text = label,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    AppIcon(
                        imageVector = Icons.Default.Person,
                        modifier = Modifier.size(size * 0.5f),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                    )
                }
            }
        }
    }
}

/**
 * Shared by the error and empty states, and both wire viewModel::retry to the Retry button.
 */
@Composable
private fun EmptyLeaderboardState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        AppIcon(
            imageVector = Icons.Default.EmojiEvents,
            modifier = Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
        )
        AppText(
            text = message,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        AppButton(
            text = "Retry",
            onClick = onRetry
        )
    }
}

/**
 * 125 seconds gives m = 2, s = 5 and "2m 5s". 60 gives "1m 0s", and 45 gives m = 0, so only "45s".
 */
private fun formatDuration(seconds: Int): String {
    val m = seconds / 60
    val s = seconds % 60
    return if (m > 0) "${m}m ${s}s" else "${s}s"
}

/**
 * Chooses one view in the order loading, error, empty, items. Afterwards it overlays the error
 * dialog whenever uiState carries an error, whichever view was chosen.
 */
@Composable
private fun renderContent(
    isLoading: Boolean,
    isError: Boolean,
    state: CursorPagingState,
    viewModel: LeaderboardViewModel,
    isEmpty: Boolean,
    hasItems: Boolean,
    listState: LazyGridState,
    uiState: State<LeaderboardUiState>,
    padding: PaddingValues
) {
    // Only the Scaffold's top padding is applied here, because the grid supplies its own bottom
    // content padding.
    Box(modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())) {
        if (isLoading) {
            LoadingIndicator(modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center))
        } else if (isError) {
            // Shows state.message when present, otherwise a fixed failure text.
            EmptyLeaderboardState(
                state.message ?: "Failed to load leaderboard",
                viewModel::retry,
                Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
            )
        } else if (isEmpty) {
            EmptyLeaderboardState(
                "No entries yet",
                viewModel::retry,
                Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
            )
        } else if (hasItems) {
            // Adaptive fits as many columns of at least 320dp as the width allows. Narrow screens
            // get one column, and wider ones place list rows side by side with 12dp between
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(320.dp),
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The header, podium, card, divider, loader and spacer all span maxLineSpan, so
                // each always takes a full line even when there are several columns.
                item("header", span = { GridItemSpan(maxLineSpan) }) {
                    LeaderboardHeader(uiState.value.totalStudents, uiState.value.cached)
                }
                // The podium appears only with three or more entries, so the getOrNull calls here
                // always find an entry.
                if (state.entries.size >= 3) {
                    item("podium", span = { GridItemSpan(maxLineSpan) }) {
                        PodiumRow(
                            state.entries.getOrNull(0),
                            state.entries.getOrNull(1),
                            state.entries.getOrNull(2),
                            Modifier.padding(vertical = 16.dp)
                        )
                    }
                }
                // The user's card is shown whenever myRank is non-null, regardless of which pages
                // are loaded.
                uiState.value.myRank?.let { me ->
                    item("my_rank", span = { GridItemSpan(maxLineSpan) }) {
                        MyRankCard(me, Modifier.padding(bottom = 12.dp))
                    }
                }
                item("list_divider", span = { GridItemSpan(maxLineSpan) }) {
                    Spacer(modifier = Modifier.height(1.dp))
                }
                // The first three entries are already on the podium, so with 5 entries rest holds
                // the last 2. With 2 entries no podium is drawn, and both stay in the list.
                val rest = if (state.entries.size >= 3) state.entries.drop(3) else state.entries
                // Lazy grid keys must be distinct. When c() is null, the key is built from a(), so
                // an a() of 7 gives "entry_7".
                items(
                    rest,
                    key = { entry -> entry.c() ?: "entry_${entry.a()}" }
                ) { entry -> LeaderboardRow(entry, entry.c() != null && entry.c() == uiState.value.myRank?.c()) }
                // The loader shows only while hasMore is true. Scrolling toward it keeps the last
                // visible index near the total, which drives the loadMore collector above.
                if (state.hasMore) item("pagination_loader", span = { GridItemSpan(maxLineSpan) }) {
                    LoadingIndicator(modifier = Modifier.size(24.dp))
                }
                item("bottom_spacer", span = { GridItemSpan(maxLineSpan) }) {
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
        // The dialog is drawn last in the Box, so it overlays whichever branch is showing, and its
        // retry calls viewModel.retry like the Retry buttons.
        uiState.value.error?.let { err -> ErrorDialog(err, { viewModel.retry() }) }
    }
}
