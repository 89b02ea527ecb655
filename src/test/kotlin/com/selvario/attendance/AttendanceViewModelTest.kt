/*
 * Signs in as a student or a staff member through StandInKoin and drives AttendanceViewModel. It
 * covers door codes for an open class, leave and correction requests with their balances, a
 * manager's decisions, and a teacher's new class from the clash check to its close. signIn runs
 * first in each test because it logs in and then fills the view model's flows. Results come back
 * as a Pair of success flag and message, as a message that is null on success, or only through the
 * flows.
 */
package com.selvario.attendance

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The attendance store against the stand-in started in-process. */
class AttendanceViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("attendance-test", dir, attendanceModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    private suspend fun signIn(phone: String, password: String): AttendanceViewModel {
        standIn.koin.get<AuthApi>().login(phone, null, password)
        // The view model is taken from Koin after the login, then refreshed and reloaded so its
        // flows hold data before any assert reads them.
        return standIn.koin.get<AttendanceViewModel>().also { it.refresh(); it.reload() }
    }

    /** The code the seeded open class (secret 4821) shows now; it changes every 60 s. */
    private fun doorCode(at: Long = System.currentTimeMillis()): String =
        ((4821L * 7919 + at / 1000 / 60 * 104729) % 1_000_000).toString().padStart(6, '0')

    @Test
    fun `a student enters the class code once a wrong one is refused`() = runBlocking {
        val model = signIn("9800000001", "asha@1234")
        val classes = model.info.value.classes.data!!
        assertTrue(model.status.value!!.can.isMine && classes.isOpen && model.canEnterCode())
        assertEquals(listOf("cs-104", "cs-103", "cs-102", "cs-101"), classes.classes.map { it.id })
        // The newest class, cs-104, has no status until a code is taken for it, as the later
        // assert on present shows.
        assertEquals("", classes.classes.first().status)
        // Two present, one excused and the live class stayed long enough; the open class counts once marked.
        assertEquals(4, classes.total.total)

        // doorCode works from the minute index at / 1000 / 60. At at = 0 it gives (4821 * 7919) %
        // 1_000_000 = 177499. The codes for this minute and the last minute are both kept out, so
        // the wrong code cannot match either of them even if the minute turns in between.
        val valid = setOf(doorCode(), doorCode(System.currentTimeMillis() - 60_000))
        // This is the first six-digit string outside valid, which is 000000 unless that is one of
        // the two codes.
        val wrong = (0..999_999).asSequence().map { it.toString().padStart(6, '0') }.first { it !in valid }
        val refused = model.submit(wrong)
        assertFalse(refused.first)
        assertEquals("That code is not right. Look at the door again.", refused.second)

        val taken = model.submit(doorCode())
        assertTrue(taken.first, taken.second)
        assertEquals("present", model.info.value.classes.data!!.classes.first().status)
        assertEquals(5, model.info.value.classes.data!!.total.total)
        // The same code a second time is refused once the student is marked present.
        assertFalse(model.submit(doorCode()).first)
    }

    @Test
    fun `staff ask for leave and a correction, and the manager decides the team's requests`() = runBlocking {
        val model = signIn("9800000002", "ram#teach1")
        val me = model.me.value.data!!
        assertTrue(me.days.isNotEmpty() && me.days.first().date > me.days.last().date)
        val casual = me.balances.first { it.typeId == "lt-casual" }
        assertEquals(11.5, casual.left)

        val today = LocalDate.now(ZoneId.of("Asia/Kathmandu"))
        val leave = LeaveInput("lt-casual", today.plusDays(30).toString(), today.plusDays(31).toString(), "second", "full", "Family visit")
        assertNull(model.submit(leave))
        // The two days, today + 30 and today + 31 with these day parts, take 1.5 from the balance:
        // 11.5 - 1.5 = 10.0.
        assertEquals(10.0, model.me.value.data!!.balances.first { it.typeId == "lt-casual" }.left)
        assertEquals("You already asked for leave on these days.", model.submit(leave))
        val mine = model.me.value.data!!.leave.first { it.status == "pending" && it.from == today.plusDays(30).toString() }
        // Cancelling the pending request returns null and gives the 1.5 back.
        assertNull(model.cancelLeave(mine.id))
        assertEquals(11.5, model.me.value.data!!.balances.first { it.typeId == "lt-casual" }.left)

        val future = CorrectionInput(today.plusDays(1).toString(), listOf(ReqPunch("09:00", "in")), "Wrong")
        // Tomorrow is refused; yesterday's correction below goes through and waits as pending.
        assertEquals("A day to come cannot be corrected.", model.submit(future))
        assertNull(model.submit(CorrectionInput(today.minusDays(1).toString(), listOf(ReqPunch("08:40", "in")), "Came earlier")))
        assertNotNull(model.me.value.data!!.requests.firstOrNull { it.day == today.minusDays(1).toString() && it.status == "pending" })

        assertEquals(2, model.requests.value.waiting)
        // The first argument is true with the leave id lv-101 and false with the correction id
        // cr-101. A refusal with an empty note is turned back and decides nothing, since both
        // requests still count as waiting until the next two calls.
        assertEquals("Say why you do not approve.", model.decide(true, "lv-101", false, ""))
        assertEquals("Approved.", model.decide(true, "lv-101", true, ""))
        assertEquals("Not approved.", model.decide(false, "cr-101", false, "Punch at the device"))
        // Both waiting requests have been decided, so none remain.
        assertEquals(0, model.requests.value.waiting)
        assertEquals("This request was already decided.", model.decide(true, "lv-101", true, ""))
    }

    @Test
    fun `a teacher's new class is refused once it clashes, then made and closed with the default marks`() = runBlocking {
        val model = signIn("9800000002", "ram#teach1")
        val today = LocalDate.now(ZoneId.of("Asia/Kathmandu")).toString()
        val batch = model.loadBatches("course", "physics").single()
        val clash = model.createClass(NewClass("course", batch.id, today, "07:30", "08:30", "Waves again", "", "roll"))
        assertNull(clash.first)
        // 07:30 to 08:30 overlaps the batch's 07:00 to 08:00 class, so no class comes back, only
        // the message, and the clashing id is kept in lastConflictChubId.
        assertEquals("Physics, Grade 12 morning already has a class from 07:00 to 08:00 that day.", clash.second)
        assertNotNull(model.lastConflictChubId)

        // 09:00 to 10:00 starts after that class ends at 08:00, so this class is made, open, with
        // three enrolled.
        val (made, _) = model.createClass(NewClass("course", batch.id, today, "09:00", "10:00", "Lenses lab", "Lab 2", "roll"))
        assertNotNull(made)
        assertTrue(made.isOpen && made.enrolled == 3)
        model.loadSession(made.id)
        model.mark("u-1002", "late")
        // mark reaches doorInfo some time later, so the test polls every 50 ms for up to 10 s.
        withTimeout(10_000) { while (model.doorInfo.value.rows.none { it.status == "late" }) delay(50) }
        model.finish(made.id)
        // finish also updates doorInfo later, so the test waits the same way for the class to
        // close.
        withTimeout(10_000) { while (model.doorInfo.value.isOpen) delay(50) }
        // After the close, u-1002 keeps late and the other two rows read present.
        assertEquals(listOf("present", "late", "present"), model.doorInfo.value.rows.map { it.status })
    }
}
