/*
 * Renders a paged leaderboard with Jetpack Compose. LeaderboardScreen collects the view model's UI
 * state, picks a loading, error, empty or list view, and lays the list out in an adaptive grid.
 * The first three entries go to a podium and the rest become rows, with the caller's own entry
 * shown in a card above the list when the state carries one. Scrolling is watched through the grid
 * state, and coming within four items of the end asks the view model for more. The private
 * composables below share AvatarView for pictures or initials, rankColor for the top-three tint
 * and formatDuration for times.
 */
package app.leaderboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.components.button.SButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import fI.CenterAlignedAppBar
import com.selvario.models.LeaderboardEntry
import app.components.progress.LoadingComponent
import app.dialog.ErrorDialog
import app.icon.drawIcon
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.compose.viewmodel.koinViewModel

/**
 * goSystemBack is wired to the app bar's navigation click. The view model is resolved through Koin
 * unless the caller passes one.
 */
@Composable
fun LeaderboardScreen(
    viewModel: LeaderboardViewModel = koinViewModel(),
    goSystemBack : () -> Unit
){

    // Collected with lifecycle awareness, so values stop flowing while the screen is below the
    // started state; every read of uiState below recomposes when it changes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the scroll position survives recomposition. It is also the key of the paging
    // effect below, so that effect starts once and is not restarted on each state change.
    val listState = rememberLazyGridState()
    val state = uiState.state
    // The full-screen loading, error and empty states apply only while there are no items, so a
    // page load that is in flight or fails keeps the existing list on screen.
    val isLoading = state.isLoading && state.items.isEmpty()
    val isError = state.isError && state.items.isEmpty()
    val isEmpty = state.items.isEmpty() && !state.isLoading && !state.isError
    val hasItems = state.items.isNotEmpty()
    // Observe near-end and trigger paging.
    LaunchedEffect(listState) {
        // The block re-runs whenever the layout info it reads changes. totalItemsCount counts
        // every grid item, including the header, podium, rank card, divider and spacers, not only
        // entries. Example: with 30 items and the last visible index at 26, 26 >= 26 holds and a
        // page is requested; at index 25 it does not.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val total = layoutInfo.totalItemsCount
            // With no visible items the index falls back to 0.
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Paired with the total, so a page that still leaves the end in view asks for the next.
            (lastVisible >= total - 4) to total
        }.distinctUntilChanged().collect { (nearEnd, _) ->
            if (nearEnd)
                // Emissions with nearEnd false are ignored, so scrolling away does nothing.
                // Returning to the end changes the pair back to true and asks again.
                viewModel.loadMore()
        }
    }

    // The title falls back to "Leaderboard" when the view model returns null. Only the scaffold's
    // top inset is applied to the content below.
    Scaffold(topBar = {
        CenterAlignedAppBar(
            title = viewModel.title()?:"Leaderboard",
            onNavigationClick = goSystemBack
        )
    }) { padding ->

                Box(
                    modifier = Modifier.fillMaxSize().padding(top = padding.calculateTopPadding())
                ) {
                    // With no items and both flags set, isLoading is tested first, so the spinner
                    // shows instead of the error view. With items present only hasItems can match,
                    // so this when always picks exactly one branch.
                    when {
                        isLoading -> {
                            LoadingComponent(
                                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
                            )
                        }
                        isError -> {
                            // The error view falls back to a fixed message when the state has
                            // none, and its Retry button calls retryLoad.
                            EmptyLeaderboardState(
                                message = state.errorMessage ?: "Failed to load leaderboard",
                                onRetry = viewModel::retryLoad,
                                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
                            )
                        }
                        isEmpty -> {
                            // The same view serves an empty board, but here Retry is wired to
                            // reload instead of retryLoad.
                            EmptyLeaderboardState(
                                message = "No entries yet",
                                onRetry = viewModel::reload,
                                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
                            )
                        }
                        // Adaptive(320.dp) fits as many columns of at least 320dp as the width
                        // allows. Example: 700dp wide minus 32dp of side padding leaves 668dp, and
                        // (668 + 12) / (320 + 12) gives 2 columns. Every item except the entry
                        // rows spans maxLineSpan, so only rows share a line.
                        hasItems -> {
                            // Main list
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(320.dp),
                                modifier = Modifier.fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                    // Fixed keys give each item a stable identity, so scroll
                                    // position follows it when items above appear or vanish. Every
                                    // key in the grid must be unique.
                                    this.item(key = "header", span = { GridItemSpan(maxLineSpan) }) {
                                        LeaderboardHeader(totalStudents = uiState.totalStudents, cached = uiState.cached)

                                    }
                                    // Podium top 3
                                    if (state.items.size >= 3) {
                                        // Uses the first three entries in list order. The state's
                                        // ordering, not each entry's rank field, decides who
                                        // stands where.
                                        this.item(key = "podium", span = { GridItemSpan(maxLineSpan) }) {
                                            PodiumRow(
                                                first = state.items.getOrNull(0),
                                                second = state.items.getOrNull(1),
                                                third = state.items.getOrNull(2),

                                                modifier = Modifier
                                                    .padding(vertical = 16.dp)
                                            )
                                        }
                                    }

                                    // My rank (if present)
                                    val me = uiState.myRank
                                    // The card appears only when the state carries myRank. It does
                                    // not remove a matching row from the list below.
                                    if (me != null) {
                                        this.item(key = "my_rank", span = { GridItemSpan(maxLineSpan) }) {
                                            MyRankCard(
                                                entry = me,
                                                modifier = Modifier.Companion.padding(bottom = 12.dp)
                                            )
                                        }
                                    }

                                    this.item(key = "list_divider", span = { GridItemSpan(maxLineSpan) }) {
                                        HorizontalDivider()
                                    }

                                    // Entries already on the podium are dropped here. With fewer
                                    // than three entries there is no podium and every entry is
                                    // listed. Example: 10 entries give a podium of 3 and 7 rows; 2
                                    // entries give 2 rows and no podium.
                                    val listStart = if (state.items.size >= 3) state.items.drop(3) else state.items
                                    // Each row is keyed by entry id, falling back to a key built
                                    // from the rank when id is null.
                                    this.items(
                                        items = listStart,
                                        key = { entry ->
                                            entry.id ?: "entry_${entry.rank}"
                                        }
                                    ) { entry ->
                                        val isMe = uiState.myRank?.id == entry.id
                                        // isMe compares ids with the myRank entry, so highlighting
                                        // follows identity rather than position or rank.
                                        LeaderboardRow(entry = entry, isMe = isMe)
                                    }

                                    // While more pages exist, an extra 24dp spacer sits at the end
                                    // and adds one to the item count the paging check reads.
                                    if (state.hasMore) {
                                        item(key = "pagination_loader", span = { GridItemSpan(maxLineSpan) }) {
                                            Spacer(modifier = Modifier.Companion.height(24.dp))

                                        }
                                    }
                                    item(key = "bottom_spacer", span = { GridItemSpan(maxLineSpan) }) {
                                        Spacer(modifier = Modifier.Companion.height(24.dp))
                                    }
                            }
                        }
                    }

                    // Error dialog overlay
                    uiState.errorData?.let { errorData ->
                        ErrorDialog(
                            errorData = errorData,
                            onDismiss = {
                                viewModel.retryLoad()
                            },

                        )
                    }
                }
    }
}

/**
 * Draws the participant count at half opacity at the start of a full-width row. When the count is
 * null the row stays empty but still takes its 8dp of padding above and below.
 */
@Composable
private fun LeaderboardHeader(
    totalStudents: Int?,
    cached: Boolean?,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (totalStudents != null) {
            STextView(
                text = "$totalStudents participants",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
            )
        }
    }
}

/**
 * Lays the top three out left to right as second, first, third with equal weights, so the winner
 * sits in the middle. Bottom alignment puts the 80, 108 and 64dp pillars on a shared base, so
 * their heights read as steps.
 */
@Composable
private fun PodiumRow(
    first: LeaderboardEntry?,
    second: LeaderboardEntry?,
    third: LeaderboardEntry?,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // 2nd place (left)
        PodiumPillar(
            entry = second,
            rank = 2,
            pillarHeight = 80.dp,
            modifier = Modifier.Companion.weight(1f)
        )
        // 1st place (center, taller)
        PodiumPillar(
            entry = first,
            rank = 1,
            pillarHeight = 108.dp,
            modifier = Modifier.Companion.weight(1f)
        )
        // 3rd place (right)
        PodiumPillar(
            entry = third,
            rank = 3,
            pillarHeight = 64.dp,
            modifier = Modifier.Companion.weight(1f)
        )
    }
}

/**
 * Stacks an avatar, a name, a score and a tinted pillar labelled with the rank. The tint comes
 * from rankColor and falls back to the theme's primary colour for a rank outside 1 to 3. Rank 1
 * also gets a larger avatar and text. A null entry still draws the pillar, with "-" as the name
 * and 0% as the score.
 */
@Composable
private fun PodiumPillar(
    entry: LeaderboardEntry?,
    rank: Int,
    pillarHeight: Dp,
    modifier: Modifier = Modifier
) {
    val color = rankColor(rank) ?: MaterialTheme.colorScheme.primary
    // Remembered so the same shape instance is reused across recompositions.
    val borderShape = remember { RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Avatar
        AvatarView(
            avatar = entry?.icon,
            name = entry?.name,
            size = if (rank == 1) 56.dp else 44.dp,
            borderColor = color
        )
        STextView(
            text = entry?.name ?: "-",
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = if (rank == 1) 13.sp else 11.sp,
                fontWeight = FontWeight.Medium
            ),
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The score is truncated to a whole percent, not rounded: 87.9 shows as "87%".
        STextView(
            text = "${(entry?.score ?: 0.0).toInt()}%",
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = if (rank == 1) 14.sp else 12.sp,
                fontWeight = FontWeight.SemiBold
            ),
            color = color
        )
        // The gradient fades from 35% opacity at the top to 15% at the bottom, inside the
        // top-rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(pillarHeight)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(color.copy(alpha = 0.35f), color.copy(alpha = 0.15f))
                    ),
                    shape = borderShape
                ),
            contentAlignment = Alignment.Center
        ) {
            STextView(
                text = "#${rank}",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                color = color
            )
        }
    }
}




/**
 * Highlights the caller's own entry: a rank badge, avatar, name, score and optional time over a
 * primary-tinted horizontal gradient, with an accent bar on the left edge.
 */
@Composable
private fun MyRankCard(
    entry: LeaderboardEntry,
    modifier: Modifier = Modifier
) {
    val primary = MaterialTheme.colorScheme.primary
    val cardShape = remember { RoundedCornerShape(14.dp) }
    // IntrinsicSize.Min gives the box a bounded height equal to its content's minimum intrinsic
    // height, so the accent bar's fillMaxHeight matches the row's height. clip keeps the gradient
    // and the bar inside the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(cardShape)
            .background(
                brush = Brush.horizontalGradient(
                    listOf(primary.copy(alpha = 0.18f), primary.copy(alpha = 0.06f))
                )
            )
    ) {
        // Accent bar along the left edge
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(4.dp)
                .fillMaxHeight()
                .background(primary, RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp))
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(primary.copy(alpha = 0.15f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null rank shows as "#-".
                STextView(
                    text = "#${entry.rank ?: "-"}",
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    color = primary
                )
            }
            AvatarView(
                avatar = entry.icon,
                name = entry.name,
                size = 40.dp,
                borderColor = primary
            )
            Column(modifier = Modifier.weight(1f)) {
                STextView(
                    text = "Your Rank",
                    style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 0.5.sp),
                    color = primary.copy(alpha = 0.7f)
                )
                STextView(
                    text = entry.name ?: "",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Right-aligned column holding the truncated score, with the time beneath it.
            Column(horizontalAlignment = Alignment.End) {
                STextView(
                    text = "${(entry.score ?: 0.0).toInt()}%",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = primary
                )
                // The time line is added only when a duration is present.
                entry.duration?.let {
                    STextView(
                        text = formatDuration(it),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}

/**
 * Draws one list entry: a rank slot, an avatar, a name with an optional time, and a score. When
 * isMe is true the row gets a faint primary background and bolder primary text. Ranks 1 to 3,
 * taken from the entry's rank field, show a tinted trophy icon in place of the number.
 */
@Composable
private fun LeaderboardRow(
    entry: LeaderboardEntry,
    isMe: Boolean,
    modifier: Modifier = Modifier
) {
    // Null for any rank other than 1 to 3, which selects the plain number and the default score
    // colour below.
    val rankColor = rankColor(entry.rank)
    val primary = MaterialTheme.colorScheme.primary
    val containerColor = if (isMe) primary.copy(alpha = 0.06f) else Color.Transparent
    Row(
        modifier = modifier
            .background(containerColor)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 32dp slot keeps names aligned whether a trophy or a number is shown.
        Box(
            modifier = Modifier.width(32.dp),
            contentAlignment = Alignment.Center
        ) {
            if (rankColor != null) {
                drawIcon(
                    imageVector = Icons.Filled.EmojiEvents,
                    modifier = Modifier.size(20.dp),
                    tint = rankColor
                )
            } else {
                STextView(
                    text = "${entry.rank ?: "-"}",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = if (isMe) primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
                )
            }
        }

        // Only the caller's own row gets a ring; other rows pass null and get no border.
        AvatarView(
            avatar = entry.icon,
            name = entry.name,
            size = 36.dp,
            borderColor = if (isMe) primary else null
        )

        Column(modifier = Modifier.Companion.weight(1f)) {
            STextView(
                text = entry.name ?: "",
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = if (isMe) FontWeight.SemiBold else FontWeight.Normal
                ),
                color = if (isMe) primary else MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            entry.duration?.let {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    drawIcon(
                        imageVector = Icons.Filled.Timer,
                        modifier = Modifier.size(11.dp),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
                    )
                    STextView(
                        text = formatDuration(it),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
                    )
                }
            }
        }

        // Colour priority for the score: the top-three tint first, then primary for the caller,
        // then the default text colour.
        STextView(
            text = "${(entry.score ?: 0.0).toInt()}%",
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            color = rankColor ?: if (isMe) primary else MaterialTheme.colorScheme.onSurface
        )
    }
    // Emitted after the Row, as a second child of whatever item calls this composable, at 5%
    // opacity.
    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f))
}

/**
 * Shows a circular avatar: the async image when avatar is non-empty, otherwise the name's first
 * letter, otherwise a person icon. A non-null borderColor paints a 25%-opacity circle behind the
 * content and insets it by 2dp to form a ring. For example, a 40dp avatar then shows 36dp of
 * picture.
 */
@Composable
private fun AvatarView(
    avatar : String?,
    name : String?,
    size : Dp,
    borderColor : Color?,
    modifier: Modifier = Modifier,
    ) {

    val boxModifier = if (borderColor != null) {
        modifier
            .size(size)
            .background(borderColor.copy(alpha = 0.25f), CircleShape)
            .padding(2.dp)
    } else {
        modifier.size(size)
    }

    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.Center
    ) {

        if (avatar.isNullOrEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Example: "alice" gives "A". A null or empty name gives an empty string, which
                // leads to the icon branch below.
                val initial = name?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
                if (initial.isNotEmpty()) {
                    STextView(
                        text = initial,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    // The icon takes half the requested size, e.g. 18dp for a 36dp avatar.
                    drawIcon(
                        imageVector = Icons.Filled.Person,
                        modifier = Modifier.Companion.size(size * 0.5f),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                    )
                }
            }
        } else {
            // Crop fills the circle and cuts off any image edges that do not match its aspect
            // ratio.
            SImageViewAsync(
                image = avatar,
                modifier = Modifier.Companion.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Shows a centred icon, a message and a Retry button, shared by the error and empty views. The
 * caller decides what Retry does through onRetry.
 */
@Composable
private fun EmptyLeaderboardState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier
            .padding(start = 24.dp, end = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        drawIcon(
            imageVector = Icons.Filled.EmojiEvents,
            modifier = Modifier.Companion.size(56.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
        )
        STextView(
            text = message,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        SButton(
            text = "Retry",
            onClick = onRetry
        )
    }
}

// MARK: - Helpers

private fun formatDuration(seconds: Int): String {
    // Splits the seconds into whole minutes and a remainder. Example: 125 gives 2 and 5, shown as
    // "2m 5s"; 45 gives "45s" because a zero minute part is left out. Seconds are not zero-padded.
    val m = seconds / 60
    val s = seconds % 60
    return if (m > 0) "${m}m ${s}s" else "${s}s"
}


/**
 * These are the tints rankColor returns for ranks 1, 2 and 3.
 */
private val goldColor = Color(0xFFFFD700)
private val silverColor = Color(0xFFB0BEC5)
private val bronzeColor = Color(0xFFCD7F32)

/**
 * Maps ranks 1, 2 and 3 to their tints and any other or null rank to null. Callers use null to
 * choose a fallback colour or to show the plain rank number.
 */
private fun rankColor(rank: Int?): Color? = when (rank) {
    1 -> goldColor
    2 -> silverColor
    3 -> bronzeColor
    else -> null
}
