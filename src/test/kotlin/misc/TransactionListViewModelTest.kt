/*
 * Checks the transaction list view model against a fresh MiscTestServer for each test: the order
 * of the list, the invoice opened for one transaction, and the invoice error for another.
 */
package misc

import app.transactions.ui.TransactionListViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals

/** The transaction list and its invoice sheet against the stand-in. */
class TransactionListViewModelTest {
    @TempDir
    lateinit var dir: File
    private lateinit var server: MiscTestServer

    @BeforeEach
    fun start() { server = MiscTestServer(dir) }

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `lists newest first and opens the invoice of a paid one only`() = runBlocking {
        val vm = TransactionListViewModel(server.client)
        // Waits for a state that has finished loading and holds rows, so an empty or still-loading
        // emission is skipped.
        val state = withTimeout(10_000) { vm.state.first { !it.isLoading && it.transactions.isNotEmpty() } }
        assertEquals(listOf("tx-1005", "tx-1004", "tx-1003", "tx-1002", "tx-1001"), state.transactions.map { it.id })

        vm.onTransactionClick("tx-1004")
        val invoice = withTimeout(10_000) { vm.state.first { it.invoice != null } }.invoice!!
        assertEquals("INV-2025-0047", invoice.number)
        assertEquals(2000.0, invoice.total)

        // A click on a transaction the test expects to have no invoice must set invoiceError
        // rather than invoice.
        vm.onTransactionClick("tx-1002")
        val refused = withTimeout(10_000) { vm.state.first { it.invoiceError != null } }
        assertEquals("No invoice", refused.invoiceError!!.title)
    }
}
