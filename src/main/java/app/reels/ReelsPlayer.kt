package app.reels

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import kotlin.jvm.internal.Ref

/** Reports a page's watch time: the page, the milliseconds watched and whether it was finished. */
typealias ReelWatchAction = (ReelVideoPage, Long, Boolean) -> Unit

/** What the overlay of a video page is drawn for. */
class OverlayState(val page: ReelVideoPage, val isActive: Boolean, val playlist: PlaylistState)

/** The area of the page the video takes (fitted by [ReelSizing]); the overlay lines up with it. */
class OverlayModifier(val modifier: Modifier)

/** Shown over a page until its first frame arrives. */
@Composable
fun BoxScope.ReelLoader() {
    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
}

internal fun readIndexChangeAction(state: State<(Int) -> Unit>): (Int) -> Unit = state.value

/**
 * Makes [index] the playing page: its playback state starts afresh and [onChanged] hears of it.
 * The same index again is ignored, except for the [initial] report.
 */
internal fun onPageChanged(
    playlist: PlaylistState,
    pager: PagerState,
    keys: HashSet<String>,
    onChanged: State<(Int, ReelPage) -> Unit>,
    index: Int,
    initial: Boolean = false,
) {
    val page = playlist.items.getOrNull(index) ?: return
    if (!initial && index == playlist.index) return
    playlist.index = index
    playlist.position = 0L
    playlist.duration = 0L
    playlist.ready = false
    playlist.playing = true
    playlist.pendingSeek = null
    playlist.scrubbing = false
    playlist.statusText = null
    keys.add(page.key)
    onChanged.value(index, page)
}

/** A fling that will settle on [to]: that page is flagged and handed to [onSeek] ahead of time. */
internal fun moveToPage(
    playlist: PlaylistState,
    pager: PagerState,
    keys: HashSet<String>,
    onSeek: () -> (Int, ReelPage) -> Unit,
    to: Int,
) {
    val page = playlist.items.getOrNull(to) ?: return
    if (to == pager.currentPage || !keys.add(page.key)) return
    playlist.flags[page.key] = true
    onSeek()(to, page)
}

/**
 * The reels pager over [state]: one page a screen, moved by drag, wheel, the key filters or
 * [PlaylistState.selectNext]/[PlaylistState.selectPrevious]. The page on screen plays; a tap in
 * the left or right third seeks 5 s, in the middle plays or pauses; holding plays at the hold
 * speed of its side; the next pages are prefetched, and leaving a page reports its watch time to
 * [onWatched]. [onNearEnd] hears how many pages are left after the current one.
 */
@Composable
fun ReelsPlayer(
    state: PlaylistState,
    modifier: Modifier = Modifier,
    config: ReelsConfig = ReelsConfig(),
    onIndexChanged: (Int, ReelPage) -> Unit = { _, _ -> },
    onNearEnd: (Int) -> Unit = {},
    onWatched: ReelWatchAction = { _, _, _ -> },
    onHoldEnd: ((ReelVideoPage, MouseButton) -> Unit)? = null,
    onDoubleTap: (ReelVideoPage) -> Unit = {},
    loader: @Composable BoxScope.() -> Unit = ReelsPlayerSingletons.playerLambda,
    customPage: @Composable BoxScope.(ReelCustomPage, Boolean) -> Unit = ReelsPlayerSingletons.controlsLambda,
    overlay: @Composable BoxScope.(OverlayModifier, OverlayState) -> Unit = ReelsPlayerSingletons.overlayLambda,
) {
    val pager = rememberPagerState(initialPage = state.index) { state.items.size }
    val keys = remember { HashSet<String>() }
    val indexChanged = rememberUpdatedState(onIndexChanged)
    val nearEnd = rememberUpdatedState(onNearEnd)
    val watched = rememberUpdatedState(onWatched)
    val holdEnd = rememberUpdatedState(onHoldEnd)
    val doubleTap = rememberUpdatedState(onDoubleTap)
    val listener = rememberReelPreloader()
    val context = LocalPlatformContext.current
    val focus = remember { FocusRequester() }

    LaunchedEffect(pager) { IndexWatcher(pager, state, keys, indexChanged) }
    LaunchedEffect(pager) { SelectionWatcher(state, pager, keys, indexChanged, tween(300)) }
    LaunchedEffect(pager) { EnabledWatcher(pager, state) }
    LaunchedEffect(state) { ClampedIndexWatcher(state, nearEnd) }
    LaunchedEffect(Unit) { ActionCoroutine(true, focus) }
    LaunchedEffect(state.index, state.items.size) {
        PrefetchJob(true, listener, state, config, context) { state.index }.runPrefetch()
    }
    DisposableEffect(listener) { EmptyOnDispose(listener) }

    val fling = SeekCollector(PagerDefaults.flingBehavior(pager), pager, state, keys) {
        { _, page -> (page as? ReelVideoPage)?.let { listener.onReelsLoaded(listOf(it.media)) } }
    }
    val nested = PagerDefaults.pageNestedScrollConnection(pager, Orientation.Vertical)
    val scrollConnection = remember(nested, pager) { ThrottledClock(nested, pager) }
    val shortcuts = remember(state) { ShortcutKeyFilter(state) }
    val pageKeys = remember(state) { PlaybackKeyFilter(state) }

    VerticalPager(
        state = pager,
        modifier = modifier.fillMaxSize().background(Color.Black)
            .focusRequester(focus).focusable()
            // Custom pages have nothing to play, so only the page keys work there.
            .onPreviewKeyEvent { if (state.items.getOrNull(state.index) is ReelVideoPage) shortcuts(it) else pageKeys(it) },
        beyondViewportPageCount = 0,
        key = { state.items.getOrNull(it)?.key ?: it },
        flingBehavior = fling,
        pageNestedScrollConnection = scrollConnection,
    ) { i ->
        val page = state.items.getOrNull(i) ?: return@VerticalPager
        val active = i == state.index
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when (page) {
                is ReelCustomPage -> customPage(page, active)
                is ReelVideoPage -> BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val stage = ReelSizing.fitSize(maxWidth.value, maxHeight.value - config.bottomInsetDp, config.stageAspect)
                    val video = ReelSizing.fitToRatio(stage, page.media.width, page.media.height)
                    val area = Modifier.size(video.width.dp, video.height.dp)
                    Box(Modifier.size(stage.width.dp, stage.height.dp), contentAlignment = Alignment.Center) {
                        if (active) {
                            ActiveVideo(page, state, config, area, watched, holdEnd, doubleTap)
                            if (!state.ready) loader()
                        } else {
                            AsyncImage(model = page.media.poster ?: page.media.posterLow, contentDescription = null, modifier = area)
                        }
                        overlay(OverlayModifier(area), OverlayState(page, active, state))
                    }
                }
            }
        }
    }
}

@Composable
private fun BoxScope.ActiveVideo(
    page: ReelVideoPage,
    state: PlaylistState,
    config: ReelsConfig,
    area: Modifier,
    watched: State<ReelWatchAction>,
    holdEnd: State<((ReelVideoPage, MouseButton) -> Unit)?>,
    doubleTap: State<(ReelVideoPage) -> Unit>,
) {
    val time = remember(page.key) { TimeAccumulator() }
    DisposableEffect(page.key) { ProgressFlusher(time, state, page) { watched.value } }
    val pending = remember(page.key) { Ref.ObjectRef<MouseButton?>() }
    val runner = remember(page.key) { PendingActionRunner(pending, state, page) { holdEnd.value } }
    val last = remember(page.key) { longArrayOf(-1L) }
    ReelVideoSurface(
        media = page.media,
        mode = if (state.playing) PlaybackState.PLAYING else PlaybackState.PAUSED,
        speed = state.effectiveSeek,
        // The M key flips the controller's buffering flag, which mutes the page.
        muted = state.buffering,
        loop = config.loop,
        seek = state.currentTrack,
        onEvent = { event ->
            when (event) {
                is PlayerEvent.Progress -> {
                    // Watch time grows by what played since the last report; a seek adds nothing.
                    val delta = event.positionMs - last[0]
                    if (last[0] >= 0 && delta in 1..1500) time.elapsed += delta
                    last[0] = event.positionMs
                    state.position = event.positionMs
                    // VLC knows no length for a streamed reel; the reel's own duration stands in.
                    state.duration = event.durationMs.takeIf { it > 0 } ?: page.media.durationMs
                }
                PlayerEvent.Looped, PlayerEvent.Ended -> { time.count++; last[0] = 0L }
                PlayerEvent.FirstFrame -> state.ready = true
                is PlayerEvent.Buffering -> if (!event.on) state.ready = true
                is PlayerEvent.Error -> { state.statusText = event.message; state.ready = true }
                is PlayerEvent.VideoSize -> Unit
            }
        },
        modifier = area.pointerInput(page.key) {
            detectTapGestures(
                onPress = { offset -> runner.runAction(this, offset) },
                onDoubleTap = { doubleTap.value(page) },
                onLongPress = { offset ->
                    if (config.defaultLongPress) {
                        val zone = ReelSizing.zoneOf(offset.x, size.width.toFloat())
                        pending.element = zone
                        state.pendingSeek = if (zone == MouseButton.LEFT) config.leftHoldSpeed else config.rightHoldSpeed
                        state.scrubbing = true
                    }
                },
                onTap = { offset ->
                    when (ReelSizing.zoneOf(offset.x, size.width.toFloat())) {
                        MouseButton.LEFT -> state.enqueueTrack(state.position - 5_000L)
                        MouseButton.RIGHT -> state.enqueueTrack(state.position + 5_000L)
                        MouseButton.MIDDLE -> state.togglePlaying()
                    }
                },
            )
        },
    )
    state.statusText?.let { Text(it, color = Color.White, modifier = Modifier.align(Alignment.Center).padding(24.dp)) }
    if (config.showProgress && state.duration > 0) {
        // A click on the bar seeks to that point; it tells how far the reel has played, in ms.
        Box(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(14.dp)
                .progressSemantics(state.position.toFloat(), 0f..state.duration.toFloat())
                .pointerInput(page.key) {
                    detectTapGestures { o -> state.enqueueTrack((o.x / size.width * state.duration).toLong()) }
                },
            contentAlignment = Alignment.BottomStart,
        ) {
            Box(Modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.25f)))
            Box(Modifier.fillMaxWidth(state.position.toFloat() / state.duration).height(3.dp).background(Color.White))
        }
    }
}
