/*
 * Serializable border settings; missing fields fall back to their defaults.
 */
package com.selvario.components.serverui.models

import kotlinx.serialization.Serializable

@Serializable
data class BorderConfig(
    val width: Int = 1,
    val color: String = "#000000",
    val radius: Int? = null
)
