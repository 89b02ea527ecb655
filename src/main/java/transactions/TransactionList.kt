/*
 * Draws the payment list from TransactionListViewModel's state, with an invoice sheet and two
 * error dialogs over it. The list reads transactions, isLoading, hasMore and error; the sheet
 * opens when selectedId is set and shows a spinner until invoice arrives. Paging is driven from
 * the UI: a trailing row calls loadMore while hasMore holds. Every dismissal goes back to the view
 * model through dismissInvoice or the ClearErrorRef wrappers.
 */
package transactions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.dialog.ErrorDialog
import app.transactions.ui.ContentTypeFunction
import app.transactions.ui.ClearErrorRef
import app.transactions.ui.ClearInvoiceErrorRef
import app.transactions.ui.IndexedItemKeyFunction
import app.transactions.ui.TransactionItemContent
import app.transactions.ui.TransactionListComposables
import app.transactions.ui.TransactionListState
import app.transactions.ui.TransactionListViewModel
import app.transactions.ui.formatAmount
import app.transactions.ui.formatTransactionDate
import com.selvario.models.TransactionInvoice
import fI.CenterAlignedAppBar
import org.koin.compose.viewmodel.koinViewModel

/**
 * The student's payments, newest first, a page at a time; tapping one opens its invoice in a
 * sheet. [onReload] leaves the screen (the top bar's back).
 */
@Composable
fun TransactionList(
    viewModel: TransactionListViewModel = koinViewModel(),
    onReload: () -> Unit = {},
) {
    // Collection pauses while the lifecycle is below STARTED; the State object itself is also
    // handed to TransactionItemContent.
    val state: State<TransactionListState> = viewModel.state.collectAsStateWithLifecycle()
    val transactions = state.value.transactions

    Scaffold(
        topBar = { CenterAlignedAppBar(title = "Transactions", onBack = onReload) },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            when {
                // A spinner only while nothing is shown yet; once rows exist, loading keeps the
                // list on screen.
                state.value.isLoading && transactions.isEmpty() ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center))

                // An empty list with an error falls to the else branch: an empty list under the
                // error dialog.
                transactions.isEmpty() && state.value.error == null ->
                    Text(
                        text = "No transactions yet",
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                else -> {
                    // Rebuilt only when the list, view model or State object changes, not on every
                    // recomposition.
                    val itemContent = remember(transactions, viewModel, state) {
                        TransactionItemContent(transactions, viewModel, state)
                    }
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Each row is keyed by its transaction's id, so ids must be unique across
                        // all loaded pages, as LazyColumn requires unique keys.
                        items(
                            count = transactions.size,
                            key = IndexedItemKeyFunction({ _, transaction -> transaction.id }, transactions),
                            contentType = ContentTypeFunction(transactions),
                        ) { index ->
                            with(itemContent) { renderItem(index) }
                        }
                        // The last row asks for the next page when it comes into view.
                        if (state.value.hasMore) {
                            item(key = "more", contentType = "more") {
                                // Keyed on transactions.size: it runs when the row is composed and
                                // again whenever a page grows the list, say from 20 to 40 rows; a
                                // page that adds nothing leaves the size unchanged, so no further
                                // request comes from here.
                                LaunchedEffect(transactions.size) { viewModel.loadMore() }
                                TransactionListComposables.transactionItemLambda(this)
                            }
                        }
                    }
                }
            }
        }
    }

    // Hidden while an invoice error is up, so the sheet does not sit over that error's dialog.
    if (state.value.selectedId != null && state.value.invoiceError == null) {
        ModalBottomSheet(
            onDismissRequest = { viewModel.dismissInvoice() },
            dragHandle = TransactionListComposables.progressLambda,
        ) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp)) {
                val invoice = state.value.invoice
                // Null means the invoice is still loading.
                if (invoice == null) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                } else {
                    InvoiceDetails(invoice)
                }
                TextButton(
                    onClick = { viewModel.dismissInvoice() },
                    modifier = Modifier.align(Alignment.End),
                    content = TransactionListComposables.closeButtonLambda,
                )
            }
        }
    }

    // Each error has its own dialog and clear callback, remembered per view model so the dismiss
    // lambda is not recreated on each recomposition.
    state.value.error?.let { error ->
        ErrorDialog(errorData = error, onDismiss = remember(viewModel) { ClearErrorRef(viewModel) })
    }
    state.value.invoiceError?.let { error ->
        ErrorDialog(errorData = error, onDismiss = remember(viewModel) { ClearInvoiceErrorRef(viewModel) })
    }
}

/**
 * Invoice number, recipient and date, then one row per line item and a bold total, all in the
 * invoice's currency.
 */
@Composable
private fun InvoiceDetails(invoice: TransactionInvoice) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Invoice ${invoice.number.orEmpty()}", style = MaterialTheme.typography.titleMedium)
        // Empty parts are dropped before joining, so a missing recipient leaves no stray
        // separator.
        Text(
            text = listOf(invoice.issuedTo.orEmpty(), formatTransactionDate(invoice.issuedAt)).filter { it.isNotEmpty() }
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HorizontalDivider()
        invoice.lines.forEach { line ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The label takes the spare width, pushing the amount to the right edge.
                Text(line.label.orEmpty(), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                Text(formatAmount(invoice.currency, line.amount), style = MaterialTheme.typography.bodyMedium)
            }
        }
        HorizontalDivider()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Total", fontWeight = FontWeight.SemiBold)
            Text(formatAmount(invoice.currency, invoice.total), fontWeight = FontWeight.SemiBold)
        }
    }
}
