package app.payroll.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.selvario.payroll.PayrollViewModel

/** Downloads a payslip and opens its link, reporting progress and errors through the given states. */
internal suspend fun openPdf(
    viewModel: PayrollViewModel,
    slipId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    uriHandler: UriHandler
) {
    // The error is cleared before the download so an earlier message is not shown beside a new
    // attempt.
    loading.value = true
    error.value = null
    val result = viewModel.download(slipId)
    loading.value = false
    // A failure to open the link is reported through error instead of being thrown; a failed
    // download shows the result's message.
    if (result.ok) runCatching { uriHandler.openUri(result.link!!.url) }
        .onFailure { error.value = "This phone could not open the PDF" }
    else error.value = result.message
}
