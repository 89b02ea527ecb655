package com.selvario.models

import kotlinx.serialization.Serializable

/**
 * The body of an error answer from the institute's server: a title and message for the dialog, an
 * optional link (e.g. where to download a supported version) and the institute's contact details
 * that SupportContactCard shows.
 */
@Serializable
data class ErrorDataResponse(
    val title: String? = null,
    val message: String? = null,
    val url: String? = null,
    val organizationName: String? = null,
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
)
