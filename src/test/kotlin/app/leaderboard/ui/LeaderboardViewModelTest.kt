/*
 * Runs LeaderboardViewModel for test t-201 against StandInKoin's backend with courses2Module. It
 * checks the first page, the user's own rank and the second page. After each step it waits on
 * uiState with first { ... } under a timeout, so loadMore's result is read only once the list has
 * grown.
 */
package app.leaderboard.ui

import courses.api.Courses2Api
import courses.di.courses2Module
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
import kotlin.test.assertFalse

/** The leaderboard's view model against the stand-in started in-process. */
class LeaderboardViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("leaderboard-test", dir, courses2Module)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `ranks the test's students and pages through them`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = LeaderboardViewModel(standIn.koin.get<Courses2Api>(), "t-201", "Physics")
        val first = withTimeout(10_000) { vm.uiState.first { it.state.items.isNotEmpty() } }
        // 12 students at 10 per page: the first page holds 10 and loadMore brings the other 2.
        assertEquals(10, first.state.items.size)
        assertEquals(12, first.totalStudents)
        assertEquals("Physics: Motion and Force", vm.title())
        assertEquals(listOf(1, 2, 3), first.state.items.take(3).map { it.rank })
        // Asha is eleventh: the user is found though their row is not on the first page.
        assertEquals(11, first.myRank?.rank)

        vm.loadMore()
        val all = withTimeout(10_000) { vm.uiState.first { it.state.items.size == 12 } }
        // hasMore turns false once all 12 are loaded.
        assertFalse(all.state.hasMore)
        assertEquals("Laxmi Adhikari", all.state.items.last().name)
    }
}
