/*
 * Tests PayrollViewModel for a teacher through StandInKoin with payrollModule. After login, the
 * test waits for the employee status, pages the issued payslips twelve at a time until none
 * remain, then loads one slip and checks its net amount and PDF address.
 */
package com.selvario.payroll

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

/** The pay store against the stand-in started in-process. */
class PayrollViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("payroll-test", dir, payrollModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `pages the teacher's payslips and sums a slip`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000002", null, "ram#teach1")
        val vm = standIn.koin.get<PayrollViewModel>()
        // Status arrives asynchronously, so the test waits for the first non-null value.
        vm.refresh(true)
        val status = withTimeout(10_000) { vm.statusFlow().first { it != null } }!!
        assertTrue(status.isEmployee && status.enabled && status.hasIncentive)

        vm.reloadPaySlips()
        val first = withTimeout(10_000) { vm.slipsFlow().first { it.data != null } }
        // 14 months seeded, the newest still a draft: 13 issued, 12 a page.
        assertEquals(PayrollViewModel.PAGE_SIZE, first.data!!.size)
        // Pages are newest first, and the draft is left out, so the latest issued slip leads.
        assertEquals("ps-202511", first.data!!.first().id)
        vm.loadMorePaySlips()
        // The second page appends to the first, so the wait is on the combined size passing one
        // page.
        val all = withTimeout(10_000) { vm.slipsFlow().first { it.data!!.size > PayrollViewModel.PAGE_SIZE } }
        // 12 on the first page + 1 on the second = 13 issued slips, after which canLoadMore is
        // false.
        assertEquals(13, all.data!!.size)
        assertTrue(!vm.canLoadMore)

        vm.loadPaySlip("ps-202511")
        val slip = withTimeout(10_000) { vm.slipFlow().first { it.result.data != null } }.result.data!!
        // Net is 42750 minus 6850, which is 35900.
        assertEquals(42750.0 - 6850.0, slip.net)
        // The PDF address ends with a path built from the slip id.
        assertTrue(vm.paySlipPdfUrl("ps-202511").endsWith("/files/payslips/ps-202511.pdf"))
    }
}
