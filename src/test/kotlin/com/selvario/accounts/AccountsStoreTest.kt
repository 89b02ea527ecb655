/*
 * Drives AccountsStore through one signed-in session on StandInKoin. refresh reads the status,
 * load and loadMore page the claims, keepDraft and submit turn a draft into a claim, and
 * loadApprovals and decide work the approver's list. Each step reads the store's flows right after
 * its call, so the order matters: a draft must be kept before it is submitted, and approvals must
 * be loaded before they are decided.
 */
package com.selvario.accounts

import app.accounts.ui.ClaimForm
import kotlinx.coroutines.runBlocking
import network.AuthApi
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import testing.StandInKoin
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The expense-claim store against the stand-in started in-process. */
class AccountsStoreTest {

    @TempDir
    lateinit var dir: File

    private lateinit var standIn: StandInKoin

    @BeforeEach
    fun start() {
        standIn = StandInKoin("accounts-test", dir, accountsModule)
    }

    @AfterEach
    fun stop() = standIn.close()

    @Test
    fun `pages my claims, sends a draft and decides one waiting for me`() = runBlocking {
        standIn.koin.get<AuthApi>().login("9800000002", null, "ram#teach1")
        val store = standIn.koin.get<AccountsStore>()
        store.refresh()
        val status = store.status.value!!
        assertTrue(status.isActive() && status.isWaiting())
        // The two waiting are the claims c-201 and c-202 that loadApprovals returns further down.
        assertEquals(2, status.waitingCount())

        // 12 claims seeded, 10 a page, newest day first.
        store.load()
        assertEquals(AccountsStore.PAGE_SIZE, store.claims.value.data!!.size)
        assertEquals("c-104", store.claims.value.data!!.first().id)
        store.loadMore()
        // The first page of 10 plus the remaining 2 gives 12, and hasMore then turns false.
        assertEquals(12, store.claims.value.data!!.size)
        assertTrue(!store.hasMore.value)

        // A draft without a head stays a draft, with the reason.
        val draft = store.keepDraft(ClaimForm(amount = "640", day = "2025-12-05", note = "Chalk and markers"))
        val refused = store.submit(draft.id)
        assertEquals(400, refused.errorCode)
        // The refused submit still counts as a send, and the draft stays in drafts with its
        // reason.
        assertEquals(1, store.drafts.value.single().sendCount)
        // Passing draft.id stores the new form over the same draft instead of keeping a second
        // one.
        store.keepDraft(draft.form.copy(headId = "h-lab", headName = "Lab supplies"), draft.id)
        val sent = store.submit(draft.id)
        assertEquals("waiting", sent.data!!.status)
        assertTrue(store.drafts.value.isEmpty())
        assertEquals(640L, store.claims.value.data!!.first().amount)

        // Not approving needs a note; approving takes the claim off my waiting list.
        store.loadApprovals()
        assertEquals(listOf("c-201", "c-202"), store.approvals.value.data!!.map { it.id })
        assertEquals(400, store.decide("c-201", false, "").errorCode)
        assertEquals("approved", store.decide("c-201", true, "").data!!.status)
        assertEquals(listOf("c-202"), store.approvals.value.data!!.map { it.id })
        // Once decided, c-201 is refused with 409, where the missing note above gave 400.
        assertEquals(409, store.decide("c-201", true, "").errorCode)

        val link = store.fetchBillLink("b-201", 0).data!!.url
        assertTrue(link.endsWith("/files/bills/b-201"))
    }
}
