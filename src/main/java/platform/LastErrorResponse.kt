package platform

import com.selvario.models.ErrorDataResponse
import kotlinx.coroutines.flow.MutableStateFlow

private val lastError = MutableStateFlow<ErrorDataResponse?>(null)

/** The error body of the last failed start-up request; the status screens show its contacts. */
fun lastErrorResponse(): MutableStateFlow<ErrorDataResponse?> = lastError
