/*
 * A serializable description of a text view in a server-driven UI, decoded under the type name
 * "STextView".
 */
package com.selvario.components.text

import com.selvario.components.serverui.models.ClickAction
import com.selvario.components.serverui.models.ModifierConfig
import com.selvario.components.serverui.models.ServerUiComponent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Style, alignment, color and decoration stay as strings. A missing overflow becomes "Ellipsis"
 * and a missing maxLines becomes Int.MAX_VALUE, meaning no line limit.
 */
@Serializable
@SerialName("STextView")
data class TextViewComponent(
    override val id: String? = null,
    override val modifier: ModifierConfig? = null,
    override val onClick: ClickAction? = null,
    val text: String,
    val style: String? = null,
    val textAlign: String? = null,
    val color: String? = null,
    val overflow: String? = "Ellipsis",
    val textDecoration: String? = null,
    val maxLines: Int = Int.MAX_VALUE
) : ServerUiComponent()
