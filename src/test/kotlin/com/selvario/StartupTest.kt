/*
 * Checks that prepareApp logs every listed startup step as done with no failure and leaves the
 * lite graphics choice at auto. It also checks that ScreenGeometry flags a window lying past a
 * screen's edge and centres a window on a screen. Koin is stopped after each test.
 */
package com.selvario

import diagnostics.AppLog
import diagnostics.ScreenGeometry
import java.awt.Rectangle
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import lite.LiteMode
import org.koin.core.context.stopKoin

class StartupTest {

    @AfterTest
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun everyStepBeforeTheWindowRuns() {
        val home = Files.createTempDirectory("home").toFile()
        // The log is read back from .SelvaRio under user.home, so a temporary home gives each run
        // its own log.
        System.setProperty("user.home", home.path)
        prepareApp()
        AppLog.flush()
        val log = File(home, ".SelvaRio/app.log").readText()
        listOf("native libraries", "display monitor", "image loader", "file storage", "dependency injection",
            "video player warm-up", "monitoring service", "screen capture guard", "lite graphics").forEach {
            assertTrue(log.contains("done:  $it"), "step $it")
        }
        assertFalse(log.contains("FAILED"))
        assertEquals("auto", LiteMode.choice())
    }

    @Test
    fun aWindowOffEveryScreenIsMovedToTheFirst() {
        val screens = listOf(Rectangle(0, 0, 1920, 1080))
        assertFalse(ScreenGeometry.isOffScreen(Rectangle(100, 100, 800, 600), screens))
        assertTrue(ScreenGeometry.isOffScreen(Rectangle(5000, 100, 800, 600), screens))
        // Only 20 of its 800 pixels (x 1900 to 1920) lie on the screen, and that still counts as
        // off-screen.
        assertTrue(ScreenGeometry.isOffScreen(Rectangle(1900, 100, 800, 600), screens))
        // (1920 - 800) / 2 = 560 and (1080 - 600) / 2 = 240.
        assertEquals(Rectangle(560, 240, 800, 600), ScreenGeometry.centeredIn(screens[0], 800, 600))
    }
}
