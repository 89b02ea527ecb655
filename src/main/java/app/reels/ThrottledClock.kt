package app.reels

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Velocity
import androidx.compose.foundation.pager.PagerState
import kotlin.math.abs

// Passes everything to the wrapped connection, except post-fling while the pager is offset.
internal class ThrottledClock(private val clock: NestedScrollConnection, private val player: PagerState) : NestedScrollConnection by clock {
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        // Consume nothing here while the pager is still off its page.
        if (abs(player.currentPageOffsetFraction) > 0.001f) return Velocity.Zero
        return clock.onPostFling(consumed, available)
    }
}
