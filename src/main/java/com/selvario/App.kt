/*
 * Builds the app's root UI and its top-level screen switching. App attaches the lifecycle owner
 * and sets the session-expiry listener. It also runs the security checks, puts a black cover over
 * everything while the screen is captured, and then hands off to AppNavigation. AppNavigation
 * turns the StatusViewModel status into a string key, and AnimatedContent fades between the
 * splash, no-internet, security, permission and signed-in screens. In the signed-in branch one
 * NavController is shared by the deep-link handler, the notification hosts, the call and audio
 * overlays, the bottom bar and the prompts. The helpers at the end build platform-specific texts,
 * navigation motion, and the factories given to AudioPlayback and CallBridge.
 */
package com.selvario

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavUri
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.graph.authGraph
import brand.AppLogo
import audioplayer.AudioPlayerOverlay
import com.selvario.audio.AudioPlayback
import com.selvario.audio.AudioSink
import com.selvario.audio.createAudioSink
import callui.CallOverlay
import com.selvario.calls.CallBridge
import com.selvario.calls.CallManager
import com.selvario.calls.CallsRegistry
import com.selvario.calls.createCallManager
import com.selvario.calls.createCallSignaling
import com.selvario.calls.createCallsRegistry
import com.selvario.auth.navigation.AuthRoute
import com.selvario.home.navigation.CallRoute
import com.selvario.home.navigation.ChatThread
import com.selvario.home.navigation.OfficeChat
import com.selvario.home.navigation.OfficeChatRoute
import com.selvario.home.navigation.AudioBookRoute
import com.selvario.home.navigation.AudioPlayerRoute
import com.selvario.home.navigation.CourseDetail
import com.selvario.home.navigation.DownloadsRoute
import com.selvario.home.navigation.NoInternetPdfViewer
import com.selvario.home.navigation.NoInternetVideoViewer
import downloads.ui.DownloadsScreen
import navigation.popBackSafely
import viewer.OfflinePdfScreen
import viewer.OfflineVideoScreen
import com.selvario.common.security.ScreenCaptureMonitor
import com.selvario.common.security.SecurityChecker
import com.selvario.components.button.AppButton
import com.selvario.components.button.secondary.SecondaryButton
import com.selvario.components.text.AppText
import com.selvario.home.navigation.HomeRoute
import com.selvario.home.navigation.NowPlayingRoute
import com.selvario.home.navigation.NoInternetRoute
import com.selvario.widgets.WidgetLoader
import connectivity.Connectivity
import app.update.AppUpdatePrompt
import deeplink.DeepLinks
import di.userDataGeneration
import inappmessage.InAppMessagePrompt
import events.SessionEvents
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import lifecycle.AppLifecycle
import navigation.homeGraph
import notifications.NavigationHelper
import notifications.NotificationHost
import app.chat.ui.ChatNotificationHost
import notifications.NotificationOverlay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import app.components.permission.PermissionRequiredScreen
import platform.NotificationRouter
import platform.Platform
import platform.Settings
import platform.currentPlatform
import platform.lastErrorResponse
import app.progress.ShadowSettings
import app.home.notifications.BottomSheetHost
import shell.HomeBottomBar
import shell.HomeShell
import status.AppStatus
import status.StatusViewModel
import support.SupportCode
import app.style.AppTheme
import app.theme.Dimens

/** The composition-local carrying the [SnackbarHostState]. */
private val snackbarHostLocal = compositionLocalOf<SnackbarHostState> { error("No SnackbarHostState provided") }

/**
 * Each LaunchedEffect(Unit) below starts once when App enters composition, not on recomposition.
 * All of them are cancelled when App leaves. The isLoadingCompleted callback is only passed on to
 * AppNavigation.
 */
@Composable
fun App(isLoadingCompleted: ((Boolean) -> Unit)? = null) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Attaching inside an effect runs after the first composition, so the lifecycle owner is
    // registered once per App instance rather than on every recomposition.
    LaunchedEffect(Unit) {
        AppLifecycle.attach(lifecycleOwner)
        NavigationHelper.getInstance().attach(lifecycleOwner)
    }
    val snackbarHost = remember { SnackbarHostState() }
    val statusViewModel: StatusViewModel = koinViewModel()
    val notifier: BottomSheetHost = koinInject()
    LaunchedEffect(Unit) {
        // On session expiry, any open bottom sheet is dismissed before retry() reloads the status.
        // AppNavigation then switches screens by itself from the new uiState.
        SessionEvents.setListener(object : SessionEvents.Listener {
            override fun onSessionExpired() {
                notifier.dismiss()
                statusViewModel.retry()
            }
        })
    }
    val security: SecurityChecker = koinInject()
    LaunchedEffect(Unit) {
        // monitor() runs in a child coroutine so it does not block the polling loop below. Both
        // stop together when the effect is cancelled.
        launch { security.monitor() }
        // Re-check every two minutes for as long as the app is shown.
        while (true) {
            // check() runs at once on entry, before the first delay. The loop ends only when the
            // effect is cancelled.
            security.check()
            delay(120_000L)
        }
    }
    // The capture flag is collected as Compose state, so the cover appears and disappears on each
    // emission without restarting navigation.
    val captured by ScreenCaptureMonitor.isCaptured.collectAsState()
    // Any read of snackbarHostLocal outside this provider throws the "No SnackbarHostState
    // provided" error.
    CompositionLocalProvider(snackbarHostLocal provides snackbarHost) {
        AppTheme {
            // Box children draw in order. The cover sits above AppNavigation, and
            // NotificationOverlay is drawn after the cover, so it stays above it.
            Box {
                AppNavigation(
                    isLoadingCompleted = isLoadingCompleted,
                    statusViewModel = statusViewModel,
                )
                if (captured) {
                    ScreenCapturedCover()
                }
                NotificationOverlay()
            }
        }
    }
}

@Composable
private fun ScreenCapturedCover() {
    // Opaque surface over the whole app while a recording/mirror is active; it
    // also swallows every pointer event so nothing underneath can be used.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // Keyed on Unit, the handler is set up once. The loop lives until the cover leaves
                // composition.
                awaitPointerEventScope {
                    while (true) {
                        // Each change is consumed, so no pointer event reaches the navigation
                        // content drawn underneath.
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText(
                "Screen recording is on",
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                color = Color.White,
            )
            AppText(
                "For content protection this app is hidden while the screen is " +
                    "being recorded or mirrored. Stop the recording to continue.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = Color.White.copy(alpha = 0.75f),
            )
        }
    }
}

/**
 * The status from statusViewModel picks the screen. The scope from rememberCoroutineScope outlives
 * the individual branches and is used for deep-link navigation.
 */
@Composable
fun AppNavigation(isLoadingCompleted: ((Boolean) -> Unit)? = null, statusViewModel: StatusViewModel) {
    val uiState by statusViewModel.uiState.collectAsState()
    val status = uiState.status
    val scope = rememberCoroutineScope()
    // Keyed on status != null, this runs when the first status arrives. It runs again only if the
    // status goes back to null and then becomes non-null.
    LaunchedEffect(status != null) {
        if (status == null) return@LaunchedEffect
        val queued = NavigationHelper.getInstance().pendingNotifications()
        if (queued.isNotEmpty()) {
            NotificationRouter.show(queued) {
                // The check reads uiState.value when the callback fires, not the status captured
                // at launch. This avoids refreshing while the permission screen is shown.
                if (statusViewModel.uiState.value.status !is AppStatus.PermissionRequired) {
                    statusViewModel.refresh(queued)
                }
            }
        }
    }
    val widgetLoader: WidgetLoader = koinInject()
    // Keyed on the Boolean, load() runs when Auth is entered, not on each Auth emission. Any
    // failure is swallowed by runCatching.
    LaunchedEffect(status is AppStatus.Auth) {
        if (status is AppStatus.Auth) runCatching { widgetLoader.load() }
    }
    // Resolve the current screen as a string key to avoid expect/actual class warnings
    val targetScreen = when (status) {
        // A null status shows the splash, whose effect calls load(). With no else branch, every
        // AppStatus type needs a key here.
        null -> "splash"
        is AppStatus.NoInternet -> "no_internet"
        is AppStatus.Security -> "security_violation"
        is AppStatus.Auth -> "auth"
        is AppStatus.Home -> "home"
        is AppStatus.PermissionRequired -> "permission_required"
    }
    // The new screen fades in over 400 ms while the old one waits 250 ms and then fades out in 150
    // ms. Both therefore finish at 400 ms, and the old screen stays under the new one for most of
    // the change.
    AnimatedContent(
        targetState = targetScreen,
        transitionSpec = {
            (fadeIn(tween(400, easing = LinearOutSlowInEasing)) togetherWith
                fadeOut(tween(durationMillis = 150, delayMillis = 250))) using SizeTransform(clip = false)
        },
        label = "AppScreenTransition",
    ) { currentScreen ->
        when (currentScreen) {
            "permission_required" -> {
                // The outgoing screen keeps composing during its exit while status already holds
                // the new value. The safe cast falls back to an empty list instead of throwing.
                val permissions = (status as? AppStatus.PermissionRequired)?.permissions ?: emptyList()
                PermissionRequiredScreen(permissions) { statusViewModel.retry() }
            }

            "splash" -> SplashScreen(statusViewModel)

            "security_violation" -> {
                val lifecycle = LocalLifecycleOwner.current.lifecycle
                // remember keeps whether this screen first appeared while the app was below
                // RESUMED. This value does not change on later recompositions.
                val openedInBackground = remember {
                    !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                }
                if (openedInBackground) {
                    LaunchedEffect(Unit) {
                        // Waits until the app is resumed, then calls retry() once. If the screen
                        // first appeared while already resumed, no automatic retry happens.
                        lifecycle.currentStateFlow.first { it.isAtLeast(Lifecycle.State.RESUMED) }
                        statusViewModel.retry()
                    }
                }
                SecurityViolationScreen()
            }

            "no_internet" -> {
                // This offline graph has its own NavController and back stack. Both are discarded
                // when the no-internet key is left.
                val navController = rememberNavController()
                val transitions = rememberTransitions()
                NavHost(
                    navController = navController,
                    startDestination = NoInternetRoute,
                    enterTransition = { transitions.enter },
                    exitTransition = { ExitTransition.None },
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = { transitions.popExit },
                ) {
                    composable<NoInternetRoute> {
                        NoInternetScreen(
                            goDownloadsScreen = { navController.navigate(DownloadsRoute) },
                            onRetry = { statusViewModel.retry() },
                        )
                    }
                    composable<DownloadsRoute> {
                        // The downloads list opens the offline viewers with the file path and
                        // title as route arguments. Back pops through popBackSafely.
                        DownloadsScreen(
                            onOpenVideo = { title, path -> navController.navigate(NoInternetVideoViewer(path, title)) },
                            onOpenPdf = { title, path -> navController.navigate(NoInternetPdfViewer(path, title)) },
                            onBack = { navController.popBackSafely() },
                        )
                    }
                    composable<NoInternetVideoViewer> {
                        OfflineVideoScreen(
                            onOpenItem = { _, _ -> },
                            onBack = { navController.popBackSafely() },
                        )
                    }
                    composable<NoInternetPdfViewer> {
                        OfflinePdfScreen(onBack = { navController.popBackSafely() })
                    }
                }
            }

            else -> {
                // This call is made during composition. The callback therefore receives true on
                // every composition of this branch, not once.
                isLoadingCompleted?.invoke(true)
                // This branch serves the auth and home keys. Only Home starts at NowPlayingRoute;
                // Auth and any other status start at AuthRoute.
                val startDestination: Any = if (status is AppStatus.Home) NowPlayingRoute else AuthRoute
                val navController = rememberNavController()
                val transitions = rememberTransitions()
                // The deep-link handler is tied to this NavController and cleared when it is
                // disposed. Links arriving after that are not routed here. Navigation is launched
                // in the outer scope.
                DisposableEffect(navController) {
                    DeepLinks.setHandler { link ->
                        scope.launch { navController.navigate(NavUri(link)) }
                    }
                    onDispose { DeepLinks.clearHandler() }
                }
                // These setters run on every composition of the branch with the same function
                // references. The audio and call layers get their factories while the shell is
                // shown.
                AudioPlayback.setSinkFactory(::getAudioPlayer)
                CallBridge.setCallManagerFactory(::getCallManager)
                CallBridge.setRegistryFactory(::getCallState)
                CallBridge.setSignaling(createCallSignaling())
                // The route stays null until the back stack emits its first entry. This keeps the
                // effect below from clearing isHomeVisible too early.
                val currentRoute = navController.currentBackStackEntryFlow
                    .collectAsState(initial = null).value?.destination?.route
                // Reset from the status whenever it changes. For example, Home starts it true and
                // Auth starts it false until the route says otherwise.
                var isHomeVisible by remember(status) { mutableStateOf(status is AppStatus.Home) }
                LaunchedEffect(currentRoute) {
                    if (currentRoute != null) {
                        // A type-safe route carries the qualified class name, so
                        // "com.selvario.home.navigation.HomeRoute" becomes "HomeRoute". A route
                        // with arguments keeps its suffix, so it never matches.
                        isHomeVisible = currentRoute.substringAfterLast('.') == HomeRoute::class.simpleName
                    }
                }
                // A sign-in in this run reaches the home screen with the status still Auth.
                NotificationHost(navController, status is AppStatus.Home || isHomeVisible)
                // The overlays wrap the shell, and the bottom bar, chat banner and prompts are
                // drawn after it. Later children therefore sit above the navigation content.
                Box(modifier = Modifier.fillMaxSize()) {
                    // CallOverlay wraps AudioPlayerOverlay, which wraps HomeShell. Both get the
                    // same isHomeVisible and route to decide how they show.
                    CallOverlay(
                        isHomeVisible,
                        currentRoute,
                        onOpenCall = {
                            navController.navigate(CallRoute) { launchSingleTop = true }
                        },
                        onOpenChat = { chatId, title, isOffice ->
                            if (isOffice) {
                                navController.navigate(OfficeChat(chatId, title)) { launchSingleTop = true }
                            } else {
                                navController.navigate(ChatThread(chatId, title)) { launchSingleTop = true }
                            }
                        },
                        onOpenHistory = {
                            navController.navigate(OfficeChatRoute) { launchSingleTop = true }
                        },
                    ) {
                        AudioPlayerOverlay(
                            isHomeVisible,
                            currentRoute,
                            onOpenPlayer = {
                                navController.navigate(AudioPlayerRoute) { launchSingleTop = true }
                            },
                            onOpenAudioBook = { bookId, title ->
                                navController.navigate(AudioBookRoute(bookId, title)) { launchSingleTop = true }
                            },
                            onOpenCourse = { courseId ->
                                navController.navigate(CourseDetail(courseId, "COURSE")) { launchSingleTop = true }
                            },
                        ) {
                            HomeShell {
                                // The auth and home graphs share this one NavController. A sign-in
                                // can therefore move from auth routes to home routes without the
                                // status changing first.
                                NavHost(
                                    navController = navController,
                                    startDestination = startDestination,
                                    enterTransition = { transitions.enter },
                                    exitTransition = { transitions.exit },
                                    popEnterTransition = { transitions.popEnter },
                                    popExitTransition = { transitions.popExit },
                                ) {
                                    authGraph(navController)
                                    homeGraph(navController)
                                }
                            }
                        }
                    }
                    // The bottom bar depends on the Home status only, unlike isHomeVisible. After
                    // a sign-in in this run, it waits until the status becomes Home.
                    if (status is AppStatus.Home) {
                        HomeBottomBar(navController)
                    }
                    // The banner for a chat message that arrives while another screen shows; a sign-in
                    // reaches the home screens without a new status, so it is not kept to Home.
                    // Keyed on the signed-in account's data, so a sign-in after a log-out reads its own chats.
                    key(userDataGeneration.collectAsState().value) { ChatNotificationHost(navController) }
                    // The server's prompts: a newer release (before or after sign-in), and the
                    // institute's in-app message while the home screen shows. The message's view
                    // model is kept by the home screen's entry, which each sign-in makes anew, so
                    // each sign-in asks for its own account's message.
                    AppUpdatePrompt()
                    // homeEntry is non-null only while HomeRoute is the current entry. The same
                    // simple-name match as above is used, so a route with arguments never counts.
                    val homeEntry = navController.currentBackStackEntryFlow.collectAsState(initial = null).value
                        ?.takeIf { it.destination.route?.substringAfterLast('.') == HomeRoute::class.simpleName }
                    if (homeEntry != null) {
                        val uriHandler = LocalUriHandler.current
                        // The view model is stored in the home entry, so it is cleared when that
                        // entry leaves the back stack. An action without a url does nothing, and
                        // errors from openUri are swallowed.
                        InAppMessagePrompt(true, { action -> action.url?.let { runCatching { uriHandler.openUri(it) } } }, koinViewModel(viewModelStoreOwner = homeEntry))
                    }
                }
            }
        }
    }
}

@Composable
fun SplashScreen(statusViewModel: StatusViewModel) {
    // load() starts once when the splash enters. The status it produces then replaces the splash
    // through AnimatedContent.
    LaunchedEffect(Unit) { statusViewModel.load() }
    Scaffold { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            AppLogo()
        }
    }
}

@Composable
fun NoInternetScreen(
    goDownloadsScreen: () -> Unit = {},
    onRetry: () -> Unit,
) {
    // The Scaffold padding is ignored, and the bars are padded by hand with statusBarsPadding and
    // navigationBarsPadding.
    Scaffold { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = Dimens.screenPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppLogo()
            Spacer(Modifier.height(Dimens.spaceLarge))
            AppText(
                "No Internet Connection",
                Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
            )
            Spacer(Modifier.height(Dimens.spaceMedium))
            AppText(
                "Please check your connection and try again.",
                Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.4f),
            )
            Spacer(Modifier.height(Dimens.spaceLarge))
            // Gets the last recorded error response, which may be null, so the card shows whatever
            // support details it carries.
            SupportContactCard(lastErrorResponse().value)
            SupportCodeHint()
            Spacer(Modifier.height(Dimens.spaceLarge))
            AppButton("Retry", onClick = onRetry)
            Spacer(Modifier.height(Dimens.spaceLarge))
            // Connectivity.isAvailable is read during composition. The downloads button shows only
            // when no connection is reported.
            if (!Connectivity.isAvailable) {
                SecondaryButton(text = "View Downloads", onClick = goDownloadsScreen)
                Spacer(Modifier.height(Dimens.spaceLarge))
            }
            // Settings.open() is called directly from the click. The retry itself stays with
            // onRetry.
            SecondaryButton(text = "Go to Settings", onClick = { Settings.open() })
            Spacer(Modifier.navigationBarsPadding().padding(bottom = Dimens.spaceBottom))
        }
    }
}

@Composable
fun SecurityViolationScreen() {
    val uriHandler = LocalUriHandler.current
    // The platform picks both the requirements text and the button label below.
    val platform = currentPlatform()
    val scrollState = rememberScrollState()
    // The column scrolls because the requirements text and support card can be taller than the
    // screen.
    Scaffold { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .statusBarsPadding()
                .padding(horizontal = Dimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(Dimens.spaceLarge))
            AppLogo()
            AppText(
                "Sorry!",
                Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.error,
            )
            AppText(
                "We think there is an issue.",
                Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
            )
            AppText(
                requirementsMessage(platform),
                Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
            )
            SupportContactCard(lastErrorResponse().value)
            SupportCodeHint()
            AppButton(
                downloadLabel(platform),
                modifier = Modifier.fillMaxWidth(),
                onClick = { openErrorUrl(uriHandler) },
            )
            Spacer(Modifier.navigationBarsPadding().padding(bottom = Dimens.spaceBottom))
        }
    }
}

private fun openErrorUrl(uriHandler: UriHandler) {
    // Nothing opens when there is no error response or its url is null or empty. The response is
    // read a second time to open it.
    if (!lastErrorResponse().value?.url.isNullOrEmpty()) {
        lastErrorResponse().value?.url?.let { uriHandler.openUri(it) }
    }
}

/**
 * Shows the support code when one is available, plus a button to open the log
 * folder when the code offers one. Renders nothing otherwise.
 */
@Composable
private fun SupportCodeHint() {
    // A missing provider, or a provider that returns null, ends the function before anything is
    // drawn.
    val code = SupportCode.provider?.invoke() ?: return
    AppText(
        "Support code: ${code.value}",
        Modifier.fillMaxWidth(),
        style = MaterialTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f),
    )
    // The log-folder button appears only when the code supplies an openLogs action.
    code.openLogs?.let { openLogs ->
        SecondaryButton(
            text = "Open the log folder",
            onClick = openLogs,
        )
    }
}

private fun requirementsMessage(platform: Platform): String {
    val intro = "To use this application, please ensure the following:"
    // Each string's lines start with '|', which trimMargin strips. Android and iOS share one text.
    // The desktop and web texts add a blank line after the intro.
    return when (platform) {
        Platform.ANDROID, Platform.IOS -> """
            |$intro
            |• You're using the latest version of the app.
            |• Your internet connection is stable.
        """.trimMargin()

        Platform.MACOS -> """
            |$intro
            |
            |• The app must be downloaded from the Mac App Store or our official website.
            |• Modified or tampered versions of the app are not permitted.
            |• Running the app inside virtual machines is not allowed.
        """.trimMargin()

        Platform.WINDOWS -> """
            |$intro
            |
            |• The app must be downloaded from the Microsoft Store or our official website.
            |• Modified or tampered versions of the app are not permitted.
            |• Running the app inside virtual machines is not allowed.
        """.trimMargin()

        Platform.LINUX -> """
            |$intro
            |
            |• The app must be downloaded from our official website.
            |• Modified or tampered versions of the app are not permitted.
            |• Running the app inside virtual machines is not allowed.
        """.trimMargin()

        Platform.WEB -> """
            |$intro
            |
            |• Access the app only through our official website.
            |• Browser developer tools must not be used to modify app behavior.
            |• Automated scripts and browser extensions that modify the app are not permitted.
        """.trimMargin()
    }
}

/**
 * The label follows the platform, but the click in SecurityViolationScreen always goes through
 * openErrorUrl.
 */
private fun downloadLabel(platform: Platform): String = when (platform) {
    Platform.ANDROID -> "Download from Play Store"
    Platform.IOS -> "Download from App Store"
    Platform.MACOS -> "Download from Official Website"
    Platform.WINDOWS -> "Download from Official Website"
    Platform.LINUX -> "Visit Official Website"
    Platform.WEB -> "Go to Official Website"
}

/**
 * The navigation motion set, rebuilt whenever the global shadow flag flips.
 */
@Composable
private fun rememberTransitions(): AppTransitions {
    val enabled = ShadowSettings.isEnabled()
    // Keyed on the flag, the motion set is rebuilt only when the flag changes, not on every
    // recomposition.
    return remember(enabled) { createTransition(enabled) }
}

// Desktop builds and the shadow flag get no slide motion at all.
private fun createTransition(shadow: Boolean): AppTransitions {
    val platform = currentPlatform()
    val isDesktop = platform == Platform.MACOS || platform == Platform.WINDOWS || platform == Platform.LINUX
    // Slide motion is used only on non-desktop platforms with the flag off. A screen enters from
    // the right edge, since the offset lambda returns the full width, and a popped screen leaves
    // to the right. The screen underneath stays still.
    if (!isDesktop && !shadow) {
        return AppTransitions(
            slideInHorizontally(tween(300, easing = LinearOutSlowInEasing)) { it },
            ExitTransition.None,
            EnterTransition.None,
            slideOutHorizontally(tween(300, easing = FastOutSlowInEasing)) { it },
        )
    }
    // Desktop builds, or the flag turned on, get no motion in any of the four directions.
    return AppTransitions(EnterTransition.None, ExitTransition.None, EnterTransition.None, ExitTransition.None)
}

/**
 * Each call to this factory delegates to createAudioSink(). It is given to AudioPlayback as a
 * function reference.
 */
private fun getAudioPlayer(): AudioSink = createAudioSink()

/**
 * Given to CallBridge as the call-manager factory. Each call delegates to createCallManager().
 */
private fun getCallManager(): CallManager = createCallManager()

/**
 * Given to CallBridge as the registry factory. Each call delegates to createCallsRegistry().
 */
private fun getCallState(): CallsRegistry = createCallsRegistry()
