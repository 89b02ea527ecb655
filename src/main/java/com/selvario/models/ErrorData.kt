package com.selvario.models

/**
 * The error a screen shows in its ErrorDialog. It is the server's error body itself (title and
 * message, plus the optional link and contact details), so an answer's error can be shown as it
 * came and a screen can build one from a title and message alone.
 */
typealias ErrorData = ErrorDataResponse
