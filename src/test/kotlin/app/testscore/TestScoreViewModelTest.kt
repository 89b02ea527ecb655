/*
 * Logs in and checks that the score view model scores the latest attempt of t-201 from its answers
 * and exposes the test's title, then that opening an answer emits an open-video event for it.
 */
package app.testscore

import courses.di.testScoreModule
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

/** The score screen's view model against the stand-in started in-process. */
class TestScoreViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("testscore-test", dir, testScoreModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `scores the latest attempt from its answers and opens an answer`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = TestScoreViewModel(standIn.koin.get(), "t-201", null, null)
        val score = withTimeout(10_000) { vm.state.first { it.score != null } }.score!!
        // 2 right (2 + 1 marks), 2 wrong (one with 0.5 negative marks), 1 skipped, out of 9.
        assertEquals("r-1001-1", score.attemptId)
        // 2 + 1 marks right, less 0.5 for the negatively marked wrong answer, gives 2.5.
        assertEquals(2.5, score.score)
        assertEquals(9.0, score.maxScore)
        assertEquals(listOf(2, 2, 1), listOf(score.correctCount, score.incorrectCount, score.skippedCount))
        assertEquals("Physics: Motion and Force", vm.title())

        // The answer number 3 is passed on as the string "3" under second_id, with the test id
        // under id.
        vm.goAnswerDetail(3)
        assertEquals(
            UiEvent.VideoEventSelected(VideoEventType.OPEN_VIDEO, mapOf("id" to "t-201", "second_id" to "3")),
            withTimeout(10_000) { vm.events.first() },
        )
    }
}
