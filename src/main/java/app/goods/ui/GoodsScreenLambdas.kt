/*
 * Holds fixed Compose slot content for the goods screens: each internal val is a composable lambda
 * that forwards its argument to a private composable function, which emits one Text with a
 * hard-coded English label. Because the vals live in an object, each lambda is built once, on
 * first access to the object, and the same instance is reused on every recomposition. Most take a
 * RowScope or LazyItemScope argument, and three take none, for slots without a receiver. No state
 * is shared and no call order matters.
 */
package app.goods.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared, non-capturing [Composable] slot lambdas used by the goods screens.
 * Each val is created once and passed directly as slot content.
 */
internal object GoodsScreenLambdas {

    // ── "Try again" ───────────────────────────────────────────────────────────
    internal val tryAgain: @Composable (RowScope) -> Unit = { tryAgainContent(it) }
    /**
     * The type (RowScope) -> Unit has no receiver, but Kotlin treats function types with and
     * without a receiver as interchangeable for non-literal values, so this val can be passed
     * directly where a RowScope.() -> Unit row slot is expected.
     */
    @Composable
    private fun tryAgainContent(badgeBoxScope: RowScope) {
        Text(text = "Try again")
    }

    // ── "On the way" bold label ───────────────────────────────────────────────
    internal val onTheWay: @Composable (LazyItemScope) -> Unit = { onTheWayContent(it) }
    @Composable
    private fun onTheWayContent(lazyItemScope: LazyItemScope) {
        // Theme values are read when the slot composes, so typography and color follow the
        // MaterialTheme in effect at the call site, not at object creation, and the explicit
        // fontWeight replaces the weight that bodyLarge carries.
        Text(
            text = "On the way",
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }

    // ── "Delivered" label, padded 8dp from the top ────────────────────────────
    internal val delivered: @Composable (LazyItemScope) -> Unit = { deliveredContent(it) }
    @Composable
    private fun deliveredContent(lazyItemScope: LazyItemScope) {
        // Same style, weight and color as onTheWay; only the 8dp top padding differs, adding space
        // above the text within its item.
        Text(
            text = "Delivered",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }

    // ── Delivery card actions ─────────────────────────────────────────────────
    // Each is a simple non-capturing Text().

    internal val addAddress: @Composable (RowScope) -> Unit = { addAddressContent(it) }
    @Composable
    private fun addAddressContent(rowScope: RowScope) {
        Text("Add address")
    }

    /**
     * Shows the same "Try again" text as tryAgain, but through a separate lambda and function, so
     * changing one string leaves the other unchanged.
     */
    internal val tryAgainLater: @Composable (RowScope) -> Unit = { tryAgainLaterContent(it) }
    @Composable
    private fun tryAgainLaterContent(rowScope: RowScope) {
        Text("Try again")
    }

    /**
     * openInMaps, openInMapsSecond and openInMapsThird all render "Open in maps" through distinct
     * private functions, so changing that label means editing all three.
     */
    internal val openInMaps: @Composable (RowScope) -> Unit   = { openInMapsContent(it) }
    @Composable
    private fun openInMapsContent(rowScope: RowScope) {
        Text("Open in maps")
    }

    internal val openInMapsSecond: @Composable (RowScope) -> Unit   = { openInMapsSecondContent(it) }
    @Composable
    private fun openInMapsSecondContent(rowScope: RowScope) {
        Text("Open in maps")
    }

    internal val openInMapsThird: @Composable (RowScope) -> Unit   = { openInMapsThirdContent(it) }
    @Composable
    private fun openInMapsThirdContent(rowScope: RowScope) {
        Text("Open in maps")
    }

    internal val trackOnCourierSite: @Composable (RowScope) -> Unit   = { trackOnCourierSiteContent(it) }
    @Composable
    private fun trackOnCourierSiteContent(rowScope: RowScope) {
        Text("Track on the courier's site")
    }

    /**
     * Same label as addAddress, kept as its own lambda instance.
     */
    internal val addAddressSecond: @Composable (RowScope) -> Unit   = { addAddressSecondContent(it) }
    @Composable
    private fun addAddressSecondContent(rowScope: RowScope) {
        Text("Add address")
    }

    internal val change: @Composable (RowScope) -> Unit   = { changeContent(it) }
    @Composable
    private fun changeContent(rowScope: RowScope) {
        Text("Change")
    }

    internal val callOffice: @Composable (RowScope) -> Unit   = { callOfficeContent(it) }
    @Composable
    private fun callOfficeContent(rowScope: RowScope) {
        Text("Call office")
    }

    internal val iGotIt: @Composable (RowScope) -> Unit   = { iGotItContent(it) }
    @Composable
    private fun iGotItContent(rowScope: RowScope) {
        Text("I got it")
    }

    internal val yesIGotIt: @Composable (RowScope) -> Unit   = { yesIGotItContent(it) }
    @Composable
    private fun yesIGotItContent(rowScope: RowScope) {
        Text("Yes, I got it")
    }

    internal val notYet: @Composable (RowScope) -> Unit   = { notYetContent(it) }
    @Composable
    private fun notYetContent(rowScope: RowScope) {
        Text("Not yet")
    }

    internal val problem: @Composable (RowScope) -> Unit   = { problemContent(it) }
    @Composable
    private fun problemContent(rowScope: RowScope) {
        Text("There is a problem")
    }

    /**
     * Takes no scope argument, so it fits slots whose content type has no receiver.
     */
    internal val wrongBookDamaged: @Composable () -> Unit = { wrongBookDamagedContent() }
    @Composable
    private fun wrongBookDamagedContent() {
        Text("Wrong book, damaged, did not arrive\u2026")
    }

    internal val sendToOffice: @Composable (RowScope) -> Unit   = { sendToOfficeContent(it) }
    @Composable
    private fun sendToOfficeContent(rowScope: RowScope) {
        Text("Send to the office")
    }

    internal val cancel: @Composable (RowScope) -> Unit   = { cancelContent(it) }
    @Composable
    private fun cancelContent(rowScope: RowScope) {
        Text("Cancel")
    }

    /**
     * Like wrongBookDamaged, this and iWillCollectIt are plain () -> Unit content with no
     * receiver.
     */
    internal val deliverToMe: @Composable () -> Unit   = { deliverToMeContent() }
    @Composable
    private fun deliverToMeContent() {
        Text("Deliver to me")
    }

    internal val iWillCollectIt: @Composable () -> Unit   = { iWillCollectItContent() }
    @Composable
    private fun iWillCollectItContent() {
        Text("I will collect it")
    }

    /**
     * Emits only a label, and no click handling is defined anywhere in this object.
     */
    internal val useMyLocation: @Composable (RowScope) -> Unit   = { useMyLocationContent(it) }
    @Composable
    private fun useMyLocationContent(rowScope: RowScope) {
        Text("Use my location")
    }

    internal val removePin: @Composable (RowScope) -> Unit   = { removePinContent(it) }
    @Composable
    private fun removePinContent(rowScope: RowScope) {
        Text("Remove the pin")
    }

}
