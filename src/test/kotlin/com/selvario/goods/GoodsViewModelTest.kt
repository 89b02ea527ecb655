/*
 * Drives GoodsViewModel through StandInKoin, which builds Koin with goodsModule over the temporary
 * folder; stop() closes it after each test. After login, the test loads the shipment list, looks
 * up and saves an address for the first shipment, and checks that a receipt is refused for that
 * shipment but accepted for another, after which the detail shows it as delivered.
 */
package com.selvario.goods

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
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The deliveries store against the stand-in started in-process. */
class GoodsViewModelTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("goods-test", dir, goodsModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `gives an address, then marks a delivery received`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000001", null, "asha@1234")
        val vm = standIn.koin.get<GoodsViewModel>()
        vm.loadShipments()
        // The shipments flow wraps its data and is null until loaded, so the test waits for the
        // first non-null list.
        val list = withTimeout(10_000) { vm.shipments.first { it.data != null } }.data!!
        assertEquals(listOf("sh-101", "sh-102", "sh-103"), list.map { it.id })
        assertTrue(list[0].needsAddress)

        // lookupAddress returns the matched full address, or null when nothing matches.
        assertEquals("House 4, Lakeside, Pokhara", vm.lookupAddress("House 4, Lakeside", AddressInput()))
        assertNull(vm.lookupAddress("Somewhere unknown", AddressInput()))
        // A null result means the save succeeded; the list then refreshes so that the first
        // shipment no longer needs an address.
        assertNull(vm.saveAddress("sh-101", AddressInput(false, "House 4, Lakeside, Pokhara", "9800000001")))
        val saved = withTimeout(10_000) { vm.shipments.first { s -> s.data!!.first().needsAddress.not() } }.data!!.first()
        assertEquals("packed", saved.status.key)
        // Still at the office: it cannot be received yet.
        assertNotNull(vm.confirmReceived("sh-101"))

        // Here null means the receipt was accepted, so the reloaded detail becomes delivered and
        // its last step reads done.
        assertNull(vm.confirmReceived("sh-102"))
        vm.loadShipment("sh-102")
        val done = withTimeout(10_000) { vm.shipment.first { it.data?.delivered == true } }.data!!
        assertEquals("done", done.steps.last().state)
    }
}
