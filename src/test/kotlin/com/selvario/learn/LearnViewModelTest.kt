/*
 * Tests LearnViewModel through StandInKoin built with the home, courses and test-score modules.
 * Setup logs in before resolving the view model, so each test starts signed in with a fresh
 * temporary folder. The tests cover daily questions and today's test, paged practice-test history,
 * an attempt submitted through DynamicTestViewModel showing up in that history, and progress by
 * chapter after an answer.
 */
package com.selvario.learn

import app.home.homeModule
import app.test.taking.DynamicTestViewModel
import courses.api.CoursesApi
import courses.di.coursesModule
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
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** The learn view model against the stand-in started in-process (stubs/learn.json). */
class LearnViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin
    private lateinit var vm: LearnViewModel

    @BeforeEach
    fun start() = runBlocking {
        standIn = StandInKoin("learn-test", dir, homeModule, coursesModule, testScoreModule)
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        // Resolved only after login, so the view model is built against a signed-in session.
        vm = standIn.koin.get()
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `daily questions are checked against the bank and today's test opens`() = runBlocking {
        vm.refresh()
        assertTrue(vm.state.value.loaded)
        // The enabled flag can arrive after refresh returns, so the test waits for it on the
        // uiState flow.
        assertTrue(withTimeout(5_000) { vm.uiState().first { it.enabled } }.enabled)
        assertTrue(vm.homeState.value.canOpen)

        vm.loadDaily()
        val daily = assertNotNull(vm.sessionState.value.daily)
        // Never-practised chapters come first: cells, then geometry, then the weakest practised (light).
        assertEquals(listOf("q-c1", "q-g1", "q-l1"), daily.questions.map { it.id })

        // The third argument is passed as 4_000; the result says whether the chosen option was
        // right.
        val right = assertNotNull(vm.submitAnswer(daily.questions[0], "C", 4_000))
        assertTrue(right.correct)
        val wrong = assertNotNull(vm.submitAnswer(daily.questions[1], "A", 2_000))
        assertFalse(wrong.correct)
        assertEquals(listOf("B"), wrong.correctOptions)
        // Answered once already: refused.
        assertEquals(null, vm.submitAnswer(daily.questions[0], "C", 1_000))
        val session = vm.sessionState.value
        // Counts come from the two accepted answers, one of them right; the streak value of 5
        // comes from the server data.
        assertEquals(2, session.answered)
        assertEquals(1, session.correct)
        assertEquals(5, session.streak)

        val test = assertNotNull(vm.loadTodayTest())
        assertEquals(4, test.questionCount)
        // Loading today's test also stores it in the home state, and a second load returns the
        // same test id.
        assertEquals(test, vm.homeState.value.home?.test)
        assertEquals(test.testId, vm.loadTodayTest()?.testId)
    }

    @Test
    fun `practice tests page newest first and fresh questions make a new test`() = runBlocking {
        // With no cursor, loadHistory returns the first page, newest first.
        val first = assertNotNull(vm.loadHistory())
        assertEquals(listOf("lt-9003", "lt-9002", "lt-9001"), first.tests.map { it.id })
        assertFalse(first.hasMore)

        // Retaking lt-9002 builds a test titled with its chapter names joined by a comma.
        val made = assertNotNull(vm.makeTest("lt-9002"))
        assertEquals("retake", made.test.source)
        assertEquals("Motion and Force, Algebra", made.test.title)
        // 3 listed + 1 retake + 7 new = 11 tests, so a page of 10 leaves the oldest, lt-9001,
        // alone on page 2.
        repeat(7) { assertNotNull(vm.makeTest()) }

        val page1 = assertNotNull(vm.loadHistory())
        assertEquals(10, page1.tests.size)
        assertTrue(page1.hasMore)
        // The next page is requested with the last item's lastId as its cursor.
        val page2 = assertNotNull(vm.loadHistory(page1.tests.last().lastId))
        assertEquals(listOf("lt-9001"), page2.tests.map { it.id })
        assertFalse(page2.hasMore)
    }

    @Test
    fun `a handed-in test shows its attempt and score in the list`() = runBlocking {
        val test = assertNotNull(vm.loadTodayTest())
        assertEquals(0, vm.loadHistory()!!.tests.first { it.id == test.testId }.attempts)
        // The attempt is started through the API before the taking view model opens the paper.
        standIn.koin.get<CoursesApi>().startAttempt(test.testId, restart = false)
        val taking = DynamicTestViewModel(standIn.koin.get(), test.testId, test.title)
        val paper = withTimeout(10_000) { taking.state.first { it.paper != null } }.paper!!
        taking.choose(paper.questions[0], "C")
        taking.submit()
        // The first event from the taking view model marks the end of submission before the
        // history is read.
        withTimeout(10_000) { taking.events.first() }
        val listed = assertNotNull(vm.loadHistory()).tests.first { it.id == test.testId }
        // Only the first of today's 4 questions is answered (correctly), so the score is 1 out of
        // 4, which is 25%.
        assertEquals(1 to 25.0, listed.attempts to listed.percent)
    }

    @Test
    fun `progress by chapter follows the answers`() = runBlocking {
        val before = assertNotNull(vm.loadProgress("c-101"))
        val motion = before.courses.single().chapters.first { it.id == "ch-motion" }
        assertEquals(0.9, motion.mastery)
        // A chapter that has never been practised has null mastery rather than 0.
        assertEquals(null, before.courses.single().chapters.first { it.id == "ch-cells" }.mastery)

        vm.loadDaily()
        // "A" is not the right option for q-c1 (the first test accepts "C"), so one answer leaves
        // the cells chapter at mastery 0.0.
        vm.submitAnswer("q-c1", listOf("A"), 3)
        val cells = assertNotNull(vm.loadProgress("c-101")).courses.single().chapters.first { it.id == "ch-cells" }
        assertEquals(1, cells.answered)
        assertEquals(0.0, cells.mastery)

        // An unknown course id gives null.
        assertEquals(null, vm.loadProgress("c-999"))
        // A test made from chapter ids has source "card", holding 3 questions for this chapter.
        val made = assertNotNull(vm.makeTest(chapterIds = listOf("ch-light")))
        assertEquals("card", made.test.source)
        assertEquals(3, made.test.questionCount)
    }
}
