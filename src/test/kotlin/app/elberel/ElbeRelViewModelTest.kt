/*
 * Exercises ElbeRelViewModel's paging, subcategory filter, blank-title fallback and error state
 * against StandInKoin's backend, then runs ElbeRelScreen on top of the same view model. Every test
 * logs in through AuthApi first. After that it waits on the view model's state with first { ... }
 * under a timeout instead of sleeping, so each assertion reads the first state that meets its
 * condition. A fresh StandInKoin is built on the test's temp dir before each test and closed after
 * it.
 */
package app.elberel

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import app.search.di.searchModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The category course list's view model against the stand-in started in-process. */
@OptIn(ExperimentalTestApi::class)
class ElbeRelViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("category-test", dir, searchModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `pages a category's courses and narrows them to a subcategory`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = ElbeRelViewModel(standIn.koin.get<ElbeRelApi>(), "cat-1", "Loksewa")
        // Waiting on !isLoading together with page == 1 skips the initial loading state; page 1
        // holds 6 courses and hasMore is still true.
        val loaded = withTimeout(10_000) { vm.state.first { !it.isLoading && it.courses.page == 1 } }
        // The first entry has a null name, so index 1 is the first named subcategory, the one
        // selected below.
        assertEquals(listOf(null, "Kharidar", "Nayab Subba", "Computer Operator"), loaded.subCategories.map { it.name })
        assertEquals(6, loaded.courses.items.size)
        assertTrue(loaded.courses.hasMore)

        vm.loadMore()
        // loadMore appends page 2: 6 + 3 = 9 items, and hasMore turns false, so the category has 9
        // courses in all.
        val all = withTimeout(10_000) { vm.state.first { it.courses.page == 2 } }
        assertEquals(9, all.courses.items.size)
        assertEquals(false, all.courses.hasMore)

        vm.onSubCategorySelected(loaded.subCategories[1])
        // Selecting a subcategory restarts paging at page 1; the !courses.isLoading check keeps
        // the wait from ending on the state set before the filtered page arrives.
        val kharidar = withTimeout(10_000) { vm.state.first { !it.courses.isLoading && it.courses.page == 1 } }
        assertEquals(listOf("c-109", "c-106", "c-105", "c-101"), kharidar.courses.items.map { it.id })

        // Opened from a home tile with a blank title, the page takes the category's own name.
        val untitled = ElbeRelViewModel(standIn.koin.get<ElbeRelApi>(), "cat-1", "")
        assertEquals("Loksewa", withTimeout(10_000) { untitled.state.first { it.categoryName != null } }.categoryName)

        val missing = ElbeRelViewModel(standIn.koin.get<ElbeRelApi>(), "cat-9", null)
        // An unknown category sets both the screen-level error and the course list's hasError, and
        // the wait needs both together.
        val failed = withTimeout(10_000) { missing.state.first { it.error != null && it.courses.hasError } }
        assertEquals("This category is not available.", failed.error?.message)
    }

    @Test
    fun `the grid asks for the next page when the first page fits on the screen`() = runComposeUiTest {
        runBlocking { standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        val vm = ElbeRelViewModel(standIn.koin.get<ElbeRelApi>(), "cat-1", "Loksewa")
        setContent { ElbeRelScreen(vm, goSystemBack = {}) }
        // Nine items can only come from a second page, so this passes only if the screen itself
        // asks for more when page 1's six cards fit in the window.
        waitUntil(timeoutMillis = 30_000) { vm.state.value.courses.items.size == 9 }
    }

    @Test
    fun `a subcategory whose courses come before the next frame shows them`() = runComposeUiTest {
        runBlocking { standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234") }
        val vm = ElbeRelViewModel(standIn.koin.get<ElbeRelApi>(), "cat-1", "Loksewa")
        setContent { ElbeRelScreen(vm, goSystemBack = {}) }
        waitUntil(timeoutMillis = 30_000) { vm.state.value.courses.items.size == 9 }
        // No frame is drawn until the answer is in: the screen never sees the page loading.
        mainClock.autoAdvance = false
        onNodeWithText("Kharidar").performClick()
        // The wait reads the view model's flow directly, so it ends once the four filtered courses
        // are in the state, with no frame drawn yet.
        runBlocking { withTimeout(10_000) { vm.state.first { !it.courses.isLoading && it.courses.items.size == 4 } } }
        mainClock.autoAdvance = true
        // Once frames run again, the grid must show a filtered course and no longer show one from
        // the unfiltered list.
        waitUntil(timeoutMillis = 30_000) {
            onAllNodesWithText("Kharidar Nepali Grammar").fetchSemanticsNodes().isNotEmpty() &&
                onAllNodesWithText("Typing Speed Builder").fetchSemanticsNodes().isEmpty()
        }
    }
}
