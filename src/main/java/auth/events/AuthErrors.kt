package auth.events

import com.selvario.models.ErrorData
import network.EnrollResult

/** The dialog text for a refused or failed call: the server's title and message. */
internal fun EnrollResult.Error.toErrorData(): ErrorData =
    ErrorData(title = error?.title ?: "Error", message = message)

/** A dialog for a field the user still has to fill or correct. */
internal fun fieldError(title: String, message: String): ErrorData = ErrorData(title = title, message = message)
