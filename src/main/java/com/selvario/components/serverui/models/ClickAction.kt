/*
 * Serializable click action: a required type, with optional target and string parameters.
 */
package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

@Serializable
data class ClickAction(
    val type: String,
    val target: String? = null,
    val params: Map<String, String>? = null
)
