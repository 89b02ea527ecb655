/*
 * Builds the profile tab as one scrollable column: a hero card with animated background bubbles,
 * up to two active-device chips, menu sections, and a log-out button, all capped at 600 dp wide.
 * Each ProfileViewModel flow is collected with lifecycle awareness, and wherever the combined
 * `user` object is non-null its fields take precedence over the standalone name, email, role,
 * phone and picture flows. The profile is reloaded every time the lifecycle reaches RESUMED, and
 * navigation to auth happens only through the view model's one-shot events. Menu rows share the
 * internal ProfileMenuItem primitive, while the delete-account dialog's visibility is local
 * saveable state and its progress, message and error come from uiState.
 */
package app.profile

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.analytics.TrackScreen
import com.selvario.components.button.SButton
import com.selvario.components.image.SImageViewAsync
import com.selvario.components.text.STextView
import com.selvario.models.DeviceEntry
import com.selvario.models.ScreenName
import errors.ErrorDialog
import features.isDownloadsHidden
import loading.LoadingView
import platform.Platform
import platform.currentPlatform
import theme.extendedColors

import org.koin.compose.viewmodel.koinViewModel

/**
 * Only the teal, green and purple colors paint hero bubbles; the blue one is used for the avatar's
 * loading ring.
 */
private val heroBubbleColorBlue   = Color(0xFF7F77DD)
private val heroBubbleColorTeal   = Color(0xFFA78BFA)
private val heroBubbleColorGreen  = Color(0xFF34D399)
private val heroBubbleColorPurple = Color(0xFF818CF8)

/**
 * Every navigation callback defaults to an empty lambda, so a caller passes only the routes it
 * wires up. goPoliciesScreen takes a page index: 1 opens the privacy policy, 2 the terms, and 3
 * the contact page. The view model defaults to the Koin-provided instance.
 */
@Composable

fun ProfileScreen(

    goAuthGraph:            () -> Unit = {},

    goPoliciesScreen:       (Int) -> Unit  = {},

    goDesktopLoginScreen:   () -> Unit = {},

    goTransactionListScreen : () -> Unit = {},

    goLeaderboardScreen: () -> Unit = {},
    goEditProfileScreen: () -> Unit = {},
    goDownloadsScreen:      () -> Unit = {},

    viewModel: ProfileViewModel = koinViewModel(),

    goSystemBack: () -> Unit = {}

) {

    // uiState carries log-out progress, the error to show in a dialog, and every field of the
    // delete-request flow.
    val uiState          by viewModel.uiState.collectAsStateWithLifecycle()

    val profilePicture   by viewModel.profilePicture.collectAsStateWithLifecycle()

    val fullName         by viewModel.fullName.collectAsStateWithLifecycle()

    val email            by viewModel.email.collectAsStateWithLifecycle()

    val role             by viewModel.role.collectAsStateWithLifecycle()

    val phone            by viewModel.phone.collectAsStateWithLifecycle()

    // When user is non-null, its fields override the separate flows above in the hero card. The
    // separate flows are only the fallback.
    val user             by viewModel.user.collectAsStateWithLifecycle()

    val devices          by viewModel.devices.collectAsStateWithLifecycle()

    // isLoading alone does not hide the content; the loader at the top of the Scaffold body also
    // requires user to be null.
    val isLoading        by viewModel.isLoading.collectAsStateWithLifecycle()

    // rememberSaveable keeps the delete dialog open across configuration changes and activity
    // recreation.
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }

    val uriHandler = LocalUriHandler.current



    // The phone check prefers user.phone over the phone flow and keeps only the digits, so
    // formatting does not affect the match. For example, "+1 234-56" becomes "123456". If both
    // sources are null, the result is null and the demo check below is false.
    val phoneDigits = (user?.phone ?: phone)

        ?.filter { it.isDigit() }

    // Official exam sources are only listed for this one account
    val isDemoAccount = phoneDigits == "5550123456"



    // Reports this screen under ScreenName.PROFILE.
    TrackScreen(ScreenName.PROFILE)



    // Each return to the tab (after editing the profile, for one) loads the profile again.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on viewModel and lifecycle, so the effect restarts if either one changes.
    // repeatOnLifecycle starts the block on each RESUMED and cancels it when the lifecycle drops
    // below that state, so a load still running when the user leaves is cancelled rather than
    // finishing in the background.
    LaunchedEffect(viewModel, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { DataLoadJob(viewModel).runSuspend() }
    }

    // Keyed on Unit, so the collector starts once when the screen enters composition and runs
    // until it leaves. Unlike the reload above, it is not paused by the lifecycle.
    LaunchedEffect(Unit) {

        // The only event handled is NavigateToAuth, which hands control to the caller's
        // goAuthGraph.
        viewModel.events.collect { e ->

            when (e) {

                is ProfileEvent.NavigateToAuth -> goAuthGraph()

            }

        }

    }



    // Only the top inner padding is applied. The bottom system inset is handled instead by the
    // navigationBarsPadding spacer at the end of the column.
    Scaffold(

        topBar = {

                ProfileTopBar()

        }

    ) { innerPadding ->

        Box(modifier = Modifier.fillMaxSize().padding(top = innerPadding.calculateTopPadding())) {

            // The full-screen loader shows only on the first load. Once a user exists, later
            // reloads keep the content visible and show progress through the ring on the avatar.
            if (isLoading && user == null) {

                LoadingView(Modifier.align(Alignment.Center))

            } else {

                // widthIn(max = 600.dp) comes before fillMaxSize, so the content fills the screen
                // up to 600 dp and is centered horizontally on wider screens.
                Box(
                    modifier = Modifier
                        .widthIn(max = 600.dp)
                        .fillMaxSize()
                        .align(Alignment.TopCenter)
                ) {

                    // The scroll state is remembered inside this branch, so it resets if the
                    // loader branch replaces the content (user becomes null while loading).
                    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {

                        // Each hero field takes the user's value first and the standalone flow
                        // second. A blank user picture also falls back, so a user with
                        // profilePicture "" still shows the picture from the profilePicture flow.
                        ProfileHeroCard(
                            profilePicture = user?.profilePicture?.takeIf { it.isNotBlank() } ?: profilePicture,
                            fullName       = user?.fullName ?: fullName,
                            email          = user?.email ?: email,
                            role           = user?.role ?: role,
                            phone          = user?.phone?.let { number ->
                                val countryCode = user?.countryCode ?: ""
                                // The country code is prefixed with a space when it is not blank.
                                // For example, "+1" and "2345" give "+1 2345", while a blank code
                                // leaves the number alone. When user.phone is null, the raw phone
                                // flow is used without any country code.
                                if (countryCode.isNotBlank()) "$countryCode $number" else number
                            } ?: phone,
                            deviceCount    = devices.size,
                            isLoading      = isLoading,
                            modifier       = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
                        )

                        // The label and chips are skipped entirely when there are no devices.
                        // deviceCount is still passed, and the badge hides itself at zero.
                        if (devices.isNotEmpty()) {
                            SectionLabel("Active Devices")
                            ActiveDevicesSection(
                                devices  = devices,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                            )
                            Spacer(Modifier.height(16.dp))
                        }

                        // A feature check hides the whole My Content section, including its label
                        // and trailing spacer.
                        if (!isDownloadsHidden()) {
                            SectionLabel("My Content")
                            SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                                ProfileMenuItem(
                                    icon        = Icons.Rounded.Download,
                                    title       = "Downloads",
                                    showDivider = false,
                                    onClick     = goDownloadsScreen
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                        }

                        // Returning from Edit Profile resumes this screen, which triggers the
                        // reload effect above and picks up the edited values.
                        SectionLabel("Profile and Account")
                        SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            ProfileMenuItem(
                                icon        = Icons.Rounded.Edit,
                                title       = "Edit Profile",
                                showDivider = true,
                                onClick     = goEditProfileScreen
                            )
                            ProfileMenuItem(
                                icon        = Icons.Rounded.Receipt,
                                title       = "Transactions",
                                showDivider = false,
                                onClick     = goTransactionListScreen
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                        // This unlabelled card holds whatever
                        // ProfileScreenSingletons.showCallsButton() emits, stacked in
                        // SectionCard's column.
                        SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            ProfileScreenSingletons.showCallsButton()
                        }
                        Spacer(Modifier.height(16.dp))

                        SectionLabel("Support and Policies")
                        SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                            // The three policy rows differ only by the page index passed to
                            // goPoliciesScreen.
                            ProfileMenuItem(
                                icon        = Icons.Rounded.PrivacyTip,
                                title       = "Privacy Policy",
                                showDivider = true,
                                onClick     = { goPoliciesScreen(1) }
                            )
                            ProfileMenuItem(
                                icon        = Icons.Rounded.Description,
                                title       = "Terms and Conditions",
                                showDivider = true,
                                onClick     = { goPoliciesScreen(2) }
                            )
                            ProfileMenuItem(
                                icon        = Icons.Rounded.SupportAgent,
                                title       = "Contact us",
                                showDivider = false,
                                onClick     = { goPoliciesScreen(3) }
                            )
                        }

                        // The extra section opens external pages through the platform's URI
                        // handler instead of in-app navigation.
                        if (isDemoAccount) {
                            Spacer(Modifier.height(16.dp))
                            SectionLabel("Official Exam Sources")
                            SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                                ProfileMenuItem(
                                    icon        = Icons.Rounded.AccountBalance,
                                    title       = "Public Service Commission",
                                    showDivider = true,
                                    onClick     = { uriHandler.openUri("https://www.psc.gov.np") }
                                )
                                ProfileMenuItem(
                                    icon        = Icons.Rounded.AccountBalance,
                                    title       = "Teacher Service Commission",
                                    showDivider = false,
                                    onClick     = { uriHandler.openUri("https://www.tsc.gov.np") }
                                )
                            }
                        }

                        // The delete row exists only on Android. Tapping it only sets
                        // showDeleteDialog; the dialog itself is composed outside the Scaffold
                        // below.
                        if (currentPlatform() == Platform.ANDROID) {
                            Spacer(Modifier.height(16.dp))
                            SectionCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                                ProfileMenuItem(
                                    icon        = Icons.Rounded.Delete,
                                    title       = "Delete account",
                                    showDivider = false,
                                    tint        = MaterialTheme.colorScheme.error,
                                    onClick     = { showDeleteDialog = true }
                                )
                            }
                        }

                        Spacer(Modifier.height(24.dp))

                        // The button spins while uiState.isLoggingOut is true. Leaving the screen
                        // afterwards is driven by the NavigateToAuth event, not by this click.
                        SButton(
                            text      = "Log Out",
                            modifier  = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            isLoading = uiState.isLoggingOut,
                            onClick   = { viewModel.logout() }
                        )

                        // navigationBarsPadding adds the system navigation bar inset on top of the
                        // 32 dp, so the button scrolls clear of the bar.
                        Spacer(Modifier.navigationBarsPadding().height(32.dp))

                    }

                }

            }

        }

        // The error dialog stays up while uiState.error is non-null; clearError dismisses it.
        uiState.error?.let { errorData ->

            ErrorDialog(errorData, { viewModel.clearError() })

        }

    }

    // Arguments are positional, in this order: submitting flag, server message, error, submitted
    // flag, submit callback, and dismiss callback.
    if (showDeleteDialog) {

        DeleteAccountRequestDialog(

            uiState.isDeleteRequestSubmitting,

            uiState.deleteRequestMessage,

            uiState.deleteRequestError,

            uiState.isDeleteRequestSubmitted,

            viewModel::submitDeleteAccountRequest,

            {
                // Dismissing both hides the dialog and resets the view model's delete-request
                // state, so reopening it does not show the previous result.
                showDeleteDialog = false
                viewModel.resetDeleteAccountState()
            }

        )

    }

}



// ══════════════════════════════════════════════════════════════════════════════
//  PROFILE HERO CARD
// ══════════════════════════════════════════════════════════════════════════════
@Composable
private fun ProfileHeroCard(
    profilePicture: String?,
    fullName:       String?,
    email:          String?,
    role:           String?,
    phone:          String?,
    deviceCount:    Int,
    isLoading:      Boolean,
    modifier:       Modifier = Modifier
) {
    // One InfiniteTransition drives all seven animations. Different durations and start delays
    // keep the bubbles out of step with one another.
    val transition = rememberInfiniteTransition(label = "hero_bubbles")
    // b1Y uses the default amplitude of 12.
    val b1Y     by transition.animateBubbleY(durationMs = 4000, delayMs = 0)
    val b2Y     by transition.animateBubbleY(durationMs = 5200, delayMs = 600, amplitude = 10f)
    val b3Y     by transition.animateBubbleY(durationMs = 3600, delayMs = 300, amplitude = 6f)
    val b4Y     by transition.animateBubbleY(durationMs = 6000, delayMs = 900, amplitude = 14f)
    val b5Y     by transition.animateBubbleY(durationMs = 4600, delayMs = 150, amplitude = 9f)
    // Only the first and third bubbles pulse in scale; the others keep the default scale of 1.
    // bodyS1 shares b1Y's timing, so that bubble rises and grows together.
    val bodyS1  by transition.animateBubbleScale(durationMs = 4000, delayMs = 0)
    val cs2     by transition.animateBubbleScale(durationMs = 3600, delayMs = 300)

    Card(
        modifier  = modifier,
        shape     = RoundedCornerShape(20.dp),
        colors    = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // Box children draw in order, so the bubbles sit behind the Row. matchParentSize keeps
        // them from affecting the card's size, which comes from the Row alone. Offsets can push
        // bubbles past the edge, where the card's rounded shape clips them.
        Box(modifier = Modifier.fillMaxWidth()) {

            // ── right side ────────────────────────────────────────────────────
            Bubble(MaterialTheme.colorScheme.secondaryContainer, 110.dp, 0.55f, (-30).dp, (-40).dp, Alignment.TopEnd, b1Y, bodyS1, Modifier.matchParentSize())
            // Passing modifier by name skips the scale argument, so this bubble keeps scale 1.
            Bubble(MaterialTheme.extendedColors.accentContainer, 70.dp, 0.50f, ( 40).dp, (-25).dp, Alignment.BottomEnd, b2Y, modifier = Modifier.matchParentSize())
            // A positive X offset from TopEnd pushes this bubble rightward, partly outside the
            // card.
            Bubble(heroBubbleColorTeal,   45.dp,  0.50f, ( 90).dp, ( 10).dp, Alignment.TopEnd, b3Y, cs2, Modifier.matchParentSize())

            // ── left side ─────────────────────────────────────────────────────
            Bubble(heroBubbleColorGreen,  30.dp,  0.45f, (120).dp, ( 10).dp, Alignment.BottomStart, b4Y, modifier = Modifier.matchParentSize())
            // Left-side bubbles anchor at Start, so their positive X offsets move them inward
            // toward the middle.
            Bubble(heroBubbleColorPurple, 55.dp,  0.45f, (140).dp, (-15).dp, Alignment.TopStart, b5Y, modifier = Modifier.matchParentSize())

            // ── card body ─────────────────────────────────────────────────────
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // avatar
                HeroAvatar(
                    profilePicture = profilePicture,
                    fullName       = fullName,
                    isLoading      = isLoading
                )

                // weight(1f) gives the text column whatever width remains after the 68 dp avatar
                // and the 16 dp gap, so long values ellipsize instead of pushing the layout.
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // name
                    STextView(
                        text     = fullName ?: "\u2014",
                        style    = MaterialTheme.typography.titleMedium.copy(
                            fontSize      = 17.sp,
                            fontWeight    = FontWeight.Bold,
                            letterSpacing = (-0.3).sp
                        ),
                        color    = MaterialTheme.colorScheme.onSurface,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // A null or empty email hides its line completely rather than leaving a blank
                    // row.
                    if (!email.isNullOrEmpty()) {
                        STextView(
                            text     = email,
                            style    = MaterialTheme.typography.bodySmall,
                            color    = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    // Unlike the name and email lines, the phone line has no maxLines or overflow,
                    // so a long value wraps.
                    if (!phone.isNullOrEmpty()) {
                        STextView(
                            text  = phone,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                        )
                    }

                    Spacer(Modifier.height(8.dp))

                    // badges
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Only the first character is title-cased, so "teacher" becomes "Teacher"
                        // and "TEACHER" stays unchanged. A null role shows "Student", while an
                        // empty role shows an empty badge.
                        HeroBadge(
                            label = role?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                                ?: "Student",
                            bg    = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                            fg    = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                        )
                        // The device badge hides at zero and uses the singular only for one, so 1
                        // gives "1 Device" and 3 gives "3 Devices".
                        if (deviceCount > 0) {
                            HeroBadge(
                                label = "$deviceCount ${if (deviceCount == 1) "Device" else "Devices"}",
                                bg    = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
                                fg    = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the picture or initials in a 68 dp circle, with an optional progress ring drawn over it.
 */
@Composable
private fun HeroAvatar(
    profilePicture: String?,
    fullName:       String?,
    isLoading:      Boolean,
    modifier:       Modifier = Modifier
) {
    Box(
        modifier         = modifier
            .size(68.dp)
            .clip(CircleShape)
            .background(MaterialTheme.extendedColors.accentContainer)
            .border(2.dp, MaterialTheme.extendedColors.accent.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // Any non-empty string is handed to the async image loader; initials are used only for
        // null or empty.
        if (!profilePicture.isNullOrEmpty()) {
            SImageViewAsync(
                profilePicture,
                Modifier.fillMaxSize().clip(CircleShape)
            )
        } else {
            // Initials come from the first two non-empty words. For example, "  sam  lee park "
            // trims to "sam  lee park", splits into "sam", "", "lee", "park", drops the empty
            // word, and gives "SL". A null or blank name gives "", which becomes "?".
            val initials = fullName
                ?.trim()?.split(" ")
                ?.mapNotNull { it.firstOrNull()?.uppercaseChar() }
                ?.take(2)?.joinToString("")?.ifEmpty { null } ?: "?"
            STextView(
                text  = initials,
                style = MaterialTheme.typography.titleMedium.copy(fontSize = 22.sp, fontWeight = FontWeight.Bold),
                color = MaterialTheme.extendedColors.onAccentContainer
            )
        }
        // The ring is declared last and matches the avatar's 68 dp, so it draws over the picture
        // as a thin outline.
        if (isLoading) {
            CircularProgressIndicator(
                Modifier.size(68.dp),
                color       = heroBubbleColorBlue.copy(alpha = 0.4f),
                strokeWidth = 2.dp
            )
        }
    }
}

/**
 * Renders a pill with a 20 dp corner radius; callers pass the same translucent primary tones for
 * both badges.
 */
@Composable
private fun HeroBadge(label: String, bg: Color, fg: Color) {
    Box(
        modifier = Modifier
            .background(bg, RoundedCornerShape(20.dp))
            .padding(horizontal = 10.dp, vertical = 3.dp)
    ) {
        STextView(
            text  = label,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold),
            color = fg
        )
    }
}

// ── shared bubble primitive ───────────────────────────────────────────────────
@Composable
private fun Bubble(
    color:        Color,
    size:         Dp,
    alpha:        Float,
    offsetX:      Dp,
    offsetY:      Dp,
    anchor:       Alignment,
    translateY:   Float,
    scale:        Float = 1f,
    modifier:     Modifier = Modifier
) {
    // The outer Box fills the card (through matchParentSize), so align places the bubble relative
    // to the card's bounds.
    Box(modifier = modifier) {
        // Order matters: the offset and size set the layout position, and the graphicsLayer
        // changes only drawing. That way, the moving and scaling never trigger a relayout. The
        // clip and background come after the layer, so they move and fade with it.
        Box(
            Modifier
                .align(anchor)
                .offset(x = offsetX, y = offsetY)
                .size(size)
                .graphicsLayer {
                    // translationY is in pixels, not dp, so an amplitude of 12f moves the bubble
                    // by 12 pixels whatever the screen density.
                    translationY = translateY
                    scaleX = scale
                    scaleY = scale
                    this.alpha = alpha
                }
                .clip(CircleShape)
                .background(color)
        )
    }
}

// ── animation helpers ─────────────────────────────────────────────────────────
@Composable
private fun InfiniteTransition.animateBubbleY(durationMs: Int, delayMs: Int, amplitude: Float = 12f): State<Float> {
    // The value goes from 0 to -amplitude, which is upward on screen, and RepeatMode.Reverse
    // brings it back. The delay belongs to the tween, so it recurs on every pass. For example, b2
    // waits 600 ms, then rises 10 px over 5200 ms, then repeats in reverse. Labels embed the
    // timing so that each animation has its own label.
    return animateFloat(
        initialValue  = 0f,
        targetValue   = -amplitude,
        animationSpec = infiniteRepeatable(
            animation  = tween(durationMs, delayMs, FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bubbleY_${durationMs}_$delayMs"
    )
}

@Composable
private fun InfiniteTransition.animateBubbleScale(durationMs: Int, delayMs: Int): State<Float> {
    // Scale pulses between 1 and 1.06, a 6% growth. The label prefix differs from the Y helper, so
    // bodyS1 and b1Y get different labels despite identical timing.
    return animateFloat(
        initialValue  = 1f,
        targetValue   = 1.06f,
        animationSpec = infiniteRepeatable(
            animation  = tween(durationMs, delayMs, FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bubbleScale_${durationMs}_$delayMs"
    )
}

/**
 * The match is case-insensitive: "desktop" or "mac" anywhere, or exactly "pc". For example,
 * "MacOS" and "PC" match, while "Android" and "pcx" do not. A null platform returns false, because
 * the null result does not equal true.
 */
private fun DeviceEntry.isDesktopOrMac(): Boolean {
    return platform?.lowercase()?.contains("desktop") == true
            || platform?.lowercase()?.contains("mac") == true
            || platform?.lowercase() == "pc"
}

// ══════════════════════════════════════════════════════════════════════════════
//  ACTIVE DEVICES SECTION
// ══════════════════════════════════════════════════════════════════════════════
@Composable
private fun ActiveDevicesSection(devices: List<DeviceEntry>, modifier: Modifier = Modifier) {
    // non-desktop devices first, at most two chips
    val visibleDevices = devices
        .sortedBy { if (it.isDesktopOrMac()) 1 else 0 }
        .take(2)

    // sortedBy is stable, so devices keep their original order within each group before take(2)
    // picks the first two.
    Row(
        modifier              = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each chip gets weight(1f), so a single device fills the row and two devices split it
        // evenly.
        visibleDevices.forEach { device ->
            DeviceChip(device = device, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * The primary line prefers a non-blank details.deviceName, then name as it is (even if blank),
 * then "Device".
 */
@Composable
private fun DeviceChip(device: DeviceEntry, modifier: Modifier = Modifier) {
    val primaryLine   = device.details?.deviceName?.takeIf { it.isNotBlank() }
                            ?: device.name
                            ?: "Device"

    Card(
        modifier  = modifier,
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier              = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Icon(
                if (device.isDesktopOrMac()) Icons.Rounded.Computer else Icons.Rounded.PhoneAndroid,
                contentDescription = null,
                modifier           = Modifier.size(20.dp),
                tint               = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            )
            Column {
                STextView(text = primaryLine,style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The model is shown only when it is not blank and differs from the primary line.
                // The comparison is case-sensitive, so "Pixel" under "pixel" still shows.
                val secondaryLine = device.details?.model?.takeIf { it.isNotBlank() && !it.equals(primaryLine) }
                if (secondaryLine != null) {
                    STextView(
                        text      = secondaryLine,
                        style     = MaterialTheme.typography.labelSmall,
                        color     = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                        maxLines  = 1,
                        overflow  = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Renders the muted outline-colored heading placed above each SectionCard, indented 16 dp to line
 * up with the cards.
 */
@Composable
private fun SectionLabel(text: String) {
    STextView(
        text      = text,
        modifier  = Modifier.fillMaxWidth().padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 6.dp),
        style     = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp),
        color     = MaterialTheme.colorScheme.outline
    )
}

/**
 * Items inside stack vertically in a full-width Column, and ProfileMenuItem's showDivider
 * separates them.
 */
@Composable
private fun SectionCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Card(
        modifier  = modifier,
        shape     = RoundedCornerShape(12.dp),
        colors    = CardDefaults.cardColors(containerColor = MaterialTheme.extendedColors.sectionTint.copy(alpha = 0.2f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) { content() }
    }
}

/**
 * The whole row, chevron included, is one click target. isLoading swaps only the title text for a
 * small spinner and leaves the icon in place. The tint colors the title and a 65%-alpha icon, but
 * never the chevron. The icon's contentDescription is the title.
 */
@Composable
internal fun ProfileMenuItem(
    icon:        ImageVector,
    title:       String,
    showDivider: Boolean,
    modifier:    Modifier = Modifier,
    isLoading:   Boolean = false,
    tint:        Color = MaterialTheme.colorScheme.onSurface,
    onClick:     () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Row(
                modifier          = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(icon, contentDescription = title, modifier = Modifier.size(20.dp), tint = tint.copy(alpha = 0.65f))
                Spacer(Modifier.width(18.dp))
                if (isLoading) {
                    CircularProgressIndicator(
                        Modifier.size(18.dp),
                        color       = MaterialTheme.colorScheme.onBackground,
                        strokeWidth = 2.dp
                    )
                } else {
                    STextView(
                        text  = title,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = tint
                    )
                }
            }
            Icon(
                Icons.Rounded.ChevronRight,
                contentDescription = null,
                modifier           = Modifier.size(18.dp),
                tint               = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f)
            )
        }
        // The 54 dp start indent is the 16 dp row padding plus the 20 dp icon plus the 18 dp
        // spacer, so the divider starts under the title text.
        if (showDivider) {
            HorizontalDivider(
                Modifier.padding(start = 54.dp),
                thickness = 0.5.dp,
                color     = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
        }
    }
}
