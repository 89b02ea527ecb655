package com.selvario.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A subcategory of a course category, shown as a chip over the category's course list. The "All"
 * chip has no [id]; [colorHex] is the chip's accent ("#RRGGBB").
 */
@Serializable
data class SubcategoryItem(
    val id: String? = null,
    val name: String? = null,
    @SerialName("color") val colorHex: String? = null,
    val iconUrl: String? = null,
    val imageUrl: String? = null,
)
