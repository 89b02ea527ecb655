package com.selvario.accounts

import app.accounts.ui.ClaimForm
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.Base64
import java.util.UUID

/**
 * The expense-claim store the accounts screens share (one for the app): status, my claims (paged),
 * the claim heads, claims waiting for my approval, and the drafts kept on this device. A failed
 * reload keeps the earlier data, marked stale.
 */
class AccountsStore(private val api: AccountsApi) {

    /** An approval being looked at: the claim, and what became of the answer. */
    data class ApprovalEditState(
        val claim: ClaimsState<AccClaim> = ClaimsState.Loading(),
        val sending: Boolean = false,
        val done: String? = null,
        val error: String? = null,
    ) {
        fun candidateClaimResult(): ClaimsState<AccClaim> = claim

        fun canApprove(): Boolean = !sending

        fun doneMessage(): String? = done

        fun errorMessage(): String? = error
    }

    private val _status = MutableStateFlow<AccStatus?>(null)
    private val _claims = MutableStateFlow<ClaimsState<List<AccClaimRow>>>(ClaimsState.Loading())
    private val _hasMore = MutableStateFlow(false)
    private val _drafts = MutableStateFlow<List<AccDraft>>(emptyList())
    private val _heads = MutableStateFlow<ClaimsState<List<AccHead>>>(ClaimsState.Loading())
    private val _approvals = MutableStateFlow<ClaimsState<List<AccClaimRow>>>(ClaimsState.Loading())
    private var nextPage = 1

    val status: StateFlow<AccStatus?> = _status.asStateFlow()
    val claims: StateFlow<ClaimsState<List<AccClaimRow>>> = _claims.asStateFlow()
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()
    val drafts: StateFlow<List<AccDraft>> = _drafts.asStateFlow()
    val heads: StateFlow<ClaimsState<List<AccHead>>> = _heads.asStateFlow()
    val approvals: StateFlow<ClaimsState<List<AccClaimRow>>> = _approvals.asStateFlow()

    /** Reads the status; an unknown status stays null, a known one is kept. */
    suspend fun refresh() {
        val r = api.status()
        r.data?.let { s -> _status.value = s.copy(draftList = _drafts.value) }
    }

    /** Loads the first page of my claims again. */
    suspend fun load() {
        _claims.update { ClaimsState.Loading(it.data) }
        val r = api.claims(1, PAGE_SIZE)
        val page = r.data
        if (page != null) {
            nextPage = 2
            _hasMore.value = page.hasMore
            _claims.value = ClaimsState.Ready(page.items)
        } else {
            _claims.update { ClaimsState.Error(r.errorMessage, it.data) }
        }
    }

    /** Adds the next page of earlier claims. */
    suspend fun loadMore() {
        val shown = _claims.value.data ?: return
        val r = api.claims(nextPage, PAGE_SIZE)
        val page = r.data
        if (page != null) {
            nextPage++
            _hasMore.value = page.hasMore
            _claims.value = ClaimsState.Ready(shown + page.items)
        } else {
            _claims.value = ClaimsState.Error(r.errorMessage, shown)
        }
    }

    suspend fun loadHeads() {
        _heads.update { ClaimsState.Loading(it.data) }
        val r = api.heads()
        _heads.value = r.data?.let { ClaimsState.Ready(it.items) } ?: ClaimsState.Error(r.errorMessage, _heads.value.data)
    }

    suspend fun claim(id: String): ClaimsState<AccClaim> {
        val r = api.claim(id)
        return r.data?.let { ClaimsState.Ready(it) } ?: ClaimsState.Error(r.errorMessage)
    }

    fun draft(id: String): AccDraft? = _drafts.value.firstOrNull { it.id == id }

    /** Keeps [form] on this device as a draft (the one with [id] when given); returns the draft. */
    fun keepDraft(form: ClaimForm, id: String? = null): AccDraft {
        val old = id?.let(::draft)
        val draft = old?.copy(form = form) ?: AccDraft(UUID.randomUUID().toString(), form)
        setDrafts(_drafts.value.filter { it.id != draft.id } + draft)
        return draft
    }

    /** Removes a draft. */
    fun deleteAccount(id: String) {
        setDrafts(_drafts.value.filter { it.id != id })
    }

    /**
     * Sends a draft. On success the draft goes and my claims are read again; on failure the draft
     * stays with the reason and one more try counted.
     */
    suspend fun submit(draftId: String): AccResult<AccClaim> {
        val draft = draft(draftId) ?: return AccResult(errorMessage = "This draft is not here any more.")
        val form = draft.form
        val r = api.send(
            NewClaim(
                amount = AccFormat.parseAmount(form.amount),
                day = form.day,
                headId = form.headId,
                note = form.note,
                bill = form.photo?.let { Base64.getEncoder().encodeToString(it) },
                billType = form.photo?.let { "image/jpeg" },
            )
        )
        if (r.isSuccess) {
            deleteAccount(draftId)
            load()
            refresh()
        } else {
            setDrafts(_drafts.value.map {
                if (it.id == draftId) it.copy(sendError = r.errorMessage.orEmpty(), sendCount = it.sendCount + 1) else it
            })
        }
        return r
    }

    /** A link to a bill (the second argument is the page of a many-page bill; 0 for the first). */
    suspend fun fetchBillLink(billId: String, page: Int): AccResult<AccBillLink> = api.billLink(billId)

    suspend fun loadApprovals() {
        _approvals.update { ClaimsState.Loading(it.data) }
        val r = api.approvals()
        _approvals.value = r.data?.let { ClaimsState.Ready(it.items) } ?: ClaimsState.Error(r.errorMessage, _approvals.value.data)
    }

    /** Approves or does not approve a claim waiting for me; the waiting list is read again after. */
    suspend fun decide(id: String, approve: Boolean, note: String): AccResult<AccClaim> {
        val r = api.decide(id, Decision(approve, note))
        if (r.isSuccess) {
            loadApprovals()
            refresh()
        }
        return r
    }

    private fun setDrafts(list: List<AccDraft>) {
        _drafts.value = list
        _status.update { it?.copy(draftList = list) }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
