package app.transactions.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvario.misc.enrollCall
import com.selvario.misc.toErrorData
import com.selvario.models.ErrorData
import com.selvario.models.StudentTransaction
import com.selvario.models.StudentTransactionPage
import com.selvario.models.TransactionInvoice
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.EnrollResult

data class TransactionListState(
    val transactions: List<StudentTransaction> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: ErrorData? = null,
    /** The tapped transaction, whose invoice sheet is open. */
    val selectedId: String? = null,
    val invoice: TransactionInvoice? = null,
    val isInvoiceLoading: Boolean = false,
    val invoiceError: ErrorData? = null,
)

/**
 * The student's transactions, a page at a time, and the invoice of the tapped one (asked for when
 * it is tapped; only completed payments have one).
 */
class TransactionListViewModel(private val client: HttpClient) : ViewModel() {

    private val _state = MutableStateFlow(TransactionListState())
    val state: StateFlow<TransactionListState> = _state.asStateFlow()

    private var page = 0

    init {
        refresh()
    }

    /** Loads the first page again. */
    fun refresh() {
        page = 0
        _state.update { it.copy(isLoading = true, error = null) }
        loadPage(1)
    }

    /** Loads the next page when there is one and none is on its way. */
    fun loadMore() {
        val state = _state.value
        if (!state.hasMore || state.isLoading || state.isLoadingMore) return
        _state.update { it.copy(isLoadingMore = true) }
        loadPage(page + 1)
    }

    private fun loadPage(number: Int) {
        viewModelScope.launch {
            val result = client.enrollCall<StudentTransactionPage> {
                get("api/transactions") {
                    parameter("page", number)
                    parameter("size", PAGE_SIZE)
                }
            }
            when (result) {
                is EnrollResult.Success -> {
                    page = number
                    val answer = result.data ?: StudentTransactionPage()
                    _state.update {
                        it.copy(
                            transactions = if (number == 1) answer.items else it.transactions + answer.items,
                            hasMore = answer.hasMore,
                            isLoading = false,
                            isLoadingMore = false,
                        )
                    }
                }
                is EnrollResult.Error -> _state.update {
                    it.copy(isLoading = false, isLoadingMore = false, error = result.toErrorData("Could not load the transactions"))
                }
            }
        }
    }

    fun onTransactionClick(id: String) {
        _state.update { it.copy(selectedId = id, invoice = null, isInvoiceLoading = true, invoiceError = null) }
        viewModelScope.launch {
            val result = client.enrollCall<TransactionInvoice> { get("api/transactions/$id/invoice") }
            // A later tap or a closed sheet makes this answer stale.
            if (_state.value.selectedId != id) return@launch
            when (result) {
                is EnrollResult.Success -> _state.update { it.copy(invoice = result.data, isInvoiceLoading = false) }
                is EnrollResult.Error -> _state.update {
                    it.copy(isInvoiceLoading = false, invoiceError = result.toErrorData("No invoice"))
                }
            }
        }
    }

    /** Closes the invoice sheet. */
    fun dismissInvoice() = _state.update { it.copy(selectedId = null, invoice = null, isInvoiceLoading = false) }

    fun clearError() = _state.update { it.copy(error = null) }

    /** Clears the invoice error and, with it, the selection whose invoice could not be had. */
    fun clearInvoiceError() = _state.update { it.copy(invoiceError = null, selectedId = null) }

    companion object {
        const val PAGE_SIZE = 20
    }
}
