package app.leaderboard.ui

import courses.api.Courses2Api
import courses.di.courses2Module
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import network.networkModule
import network.primaryClientQualifier
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import storage.FileStorage
import stubs.BackendStub
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The leaderboard's view model against the stand-in started in-process. */
class LeaderboardViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication

    @BeforeEach
    fun start() {
        FileStorage.init("leaderboard-test", dir)
        stub = BackendStub.start(0)
        System.setProperty("selvario.api.url", "http://127.0.0.1:${stub.port}")
        koin = koinApplication { modules(networkModule, courses2Module) }
    }

    @AfterEach
    fun stop() {
        koin.koin.get<HttpClient>(primaryClientQualifier()).close()
        koin.close()
        stub.stop()
        System.clearProperty("selvario.api.url")
    }

    @Test
    fun `ranks the test's students and pages through them`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = LeaderboardViewModel(koin.koin.get<Courses2Api>(), "t-201", "Physics")
        val first = withTimeout(10_000) { vm.uiState.first { it.state.items.isNotEmpty() } }
        assertEquals(10, first.state.items.size)
        assertEquals(12, first.totalStudents)
        assertEquals("Physics: Motion and Force", vm.title())
        assertEquals(listOf(1, 2, 3), first.state.items.take(3).map { it.rank })
        // Asha is second; the user is found whether or not their row is on the page.
        assertEquals(2, first.myRank?.rank)

        vm.loadMore()
        val all = withTimeout(10_000) { vm.uiState.first { it.state.items.size == 12 } }
        assertFalse(all.state.hasMore)
        assertEquals("Laxmi Adhikari", all.state.items.last().name)
    }
}
