package answerdetail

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

/** The answer page's view model against the stand-in started in-process. */
class AnswerDetailViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var stub: BackendStub
    private lateinit var koin: KoinApplication

    @BeforeEach
    fun start() {
        FileStorage.init("answer-test", dir)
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
    fun `marks the user's answers against the right ones`() = runBlocking {
        koin.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val api = koin.koin.get<Courses2Api>()

        val wrong = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 2).uiState.first { it.response != null } }
        assertEquals("incorrect", wrong.response!!.status)
        assertEquals(-0.5, wrong.response!!.score)
        assertEquals(listOf("c"), wrong.response!!.options!!.filter { it.isSelected }.map { it.value })

        val typed = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 4).uiState.first { it.response != null } }
        assertEquals(true, typed.response!!.isCorrect)

        val skipped = withTimeout(10_000) { AnswerDetailViewModel(api, "t-201", 5).uiState.first { it.response != null } }
        assertEquals("skipped", skipped.response!!.status)

        val missing = AnswerDetailViewModel(api, "t-201", 9)
        assertEquals("This question is not in the test.", withTimeout(10_000) { missing.uiState.first { it.error != null } }.error!!.message)
    }
}
