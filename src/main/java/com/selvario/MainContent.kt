package com.selvario

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import com.selvario.common.security.ToolDetector
import com.selvario.models.DeviceCheckState
import com.selvario.models.MonitoringPolicy
import deeplink.DeepLinks
import display.ExternalDisplayMonitor
import kotlinx.coroutines.flow.MutableStateFlow
import diagnostics.AppLog
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import app.desktop.DesktopPageScrollbars
import services.ServiceLocator
import status.StatusOverlay

/**
 * Composable content of the application: the main window, its key filter and the screens
 * that cover the app while a second screen is connected.
 */
object MainContent {

    /**
     * The application's screens with their scroll bars.
     */
    private val spinnerOverlay: @Composable () -> Unit = {
        AppContent()
    }

    /**
     * Content of the application scope: the main window.
     */
    val mainWindowContent: @Composable (ApplicationScope) -> Unit = { Window -> MainWindow(Window) }

    /**
     * Renders the application's screens and the scroll bars.
     */
    @Composable
    private fun AppContent() {
        App()
        DesktopPageScrollbars()
    }

    /**
     * Handles the window close request by exiting the application.
     *
     * @param mainWindow The [ApplicationScope] the main window belongs to.
     */
    private fun onCloseRequest(mainWindow: ApplicationScope) {
        AppLog.log("I", "Window", "close requested by the user: the app exits")
        mainWindow.exitApplication()
    }

    /**
     * Composes the main desktop window. While an external display is detected and the policy
     * does not allow it, the app is covered; once the decision is known, its screens are removed.
     */
    @Composable
    private fun MainWindow(mainWindow: ApplicationScope) {
        // An admin link given on the command line is handed to the deep link handler.
        val commandString = System.getProperty("sun.java.command")
        // Everything after the first space is the argument string; only an https address on the
        // admin host is handed on. Without a space the whole command is checked, which does not
        // match.
        LaunchedEffect(Unit) {
            commandString
                ?.substringAfter(" ")
                ?.takeIf { arg -> runCatching { java.net.URI(arg) }.getOrNull()?.let(::isAdminLink) == true }
                ?.let { DeepLinks.open(it) }
        }

        val externalDisplayDetected = ExternalDisplayMonitor.detected.collectAsState()
        val policyService = remember {
            // A failing lookup yields null, and remember keeps the lookup from repeating on every
            // recomposition.
            runCatching { ServiceLocator.policyService() }.getOrNull()
        }
        // With no policy service, remembered fallback flows give collectAsState a stable source:
        // no policy, device not checked.
        val policyState = (policyService?.policy
            ?: remember { MutableStateFlow<MonitoringPolicy?>(null) }).collectAsState()
        val deviceState = (policyService?.deviceCheckState
            ?: remember { MutableStateFlow(DeviceCheckState.NOT_CHECKED) }).collectAsState()

        val policy = policyState.value
        val allowedByTheInstitute = policy?.secondScreenAllowed
        // A policy that has not answered counts as not allowed, so a detected display disables the
        // UI unless the policy says true.
        val disableUI = externalDisplayDetected.value && allowedByTheInstitute != true
        // The decision is known once the policy answers or the device check has finished, whether
        // it passed or failed.
        val monitoringActive = allowedByTheInstitute != null ||
            deviceState.value == DeviceCheckState.PASSED || deviceState.value == DeviceCheckState.FAILED
        // Display detected and policy false gives true, so the screens are removed. Policy null
        // and device NOT_CHECKED gives false, so the app is only covered.
        val shouldForceDecoration = disableUI && monitoringActive
        setUiDisabled(disableUI)

        // Keyed on these inputs, the log line is written only when one of them changes.
        LaunchedEffect(externalDisplayDetected.value, allowedByTheInstitute, monitoringActive) {
            AppLog.log(
                "I",
                "Window",
                "externalDisplayDetected=${externalDisplayDetected.value} " +
                    "allowedByTheInstitute=${allowedByTheInstitute ?: "not told"} -> " +
                    (if (!disableUI) {
                        "the app is shown"
                    } else if (shouldForceDecoration) {
                        "the app's screens are TAKEN AWAY while the second screen is connected (the window says so)"
                    } else {
                        "the app is COVERED until the device check says whether a second screen is allowed"
                    }),
            )
        }

        val closeRequested: () -> Unit = { onCloseRequest(mainWindow) }

        Window(
            onCloseRequest = closeRequested,
            title = "Meeting Hub",
            icon = appIcon,
            onPreviewKeyEvent = { ShouldCoverFilter.shouldCover(it) },
        ) {
            WindowSetup(this)
            registerWindow(window)
            val detectedTool = ToolDetector.detectedTool.collectAsState()

            // Keyed on Unit, the pointer handler starts once and is not restarted on
            // recomposition.
            Box(Modifier.fillMaxSize().pointerInput(Unit, ToolDetectionRunner)) {
                // When forced, the app's screens leave the composition entirely instead of being
                // hidden.
                if (!shouldForceDecoration) {
                    // The app is drawn at 85 % of the screen density.
                    CompositionLocalProvider(
                        LocalDensity provides Density(LocalDensity.current.density * 0.85f),
                        content = spinnerOverlay,
                    )
                }

                if (!disableUI) {
                    StatusOverlay()
                }

                // The tool warning is shown whether or not the UI is disabled.
                detectedTool.value?.let { tool ->
                    ToolWarningDialog(tool, ToolDetector::closeDetectedTool)
                }

                if (disableUI) {
                    // True while the decision is still pending.
                    SecondScreenCover(!monitoringActive)
                }
            }
        }
    }
}
