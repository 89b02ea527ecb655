package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * Where the app starts, as the server decides it: [status] is "auth" (sign in first), "home" or
 * "security" (this version or account may not be used; [error] says why and may link a download).
 * [requiredPermissions] names the device permissions the institute asks for (e.g. CAMERA).
 */
@Serializable
data class AppStatusResponse(
    val status: String,
    val requiredPermissions: List<String> = emptyList(),
    val error: ErrorDataResponse? = null,
)
